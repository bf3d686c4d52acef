/*
 * Binds the patient list rows: avatar, unread badge, name, age, payment status, managing doctor,
 * disease, reply marker, gender icon, and a follow/unfollow button. onBindViewHolder sets every
 * view on both branches of each condition so recycled rows carry nothing over. Tapping the button
 * runs concernPatient or cancelPatient, which post the patient id through HttpClient. On success
 * they toast, flip the matching patient's concern flag, and rebind the list, so the button text
 * and action change on the next bind.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.patient.Patient;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.PrefsWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientAdapter extends BaseRecyclerAdapter<Patient> {

    /**
     * Stores per-patient unread counts under the patient's username, read with a default of 0.
     */
    private PrefsWrapper unreadCounter = new PrefsWrapper("unreadMessages", Context.MODE_PRIVATE);
    private boolean hideFocusButton;

    public PatientAdapter(Context context, List results, boolean hideFocusButton) {
        super(context, results);
        this.hideFocusButton = hideFocusButton;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatientViewHolder(inflater.inflate(R.layout.item_patient, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PatientViewHolder viewHolder = (PatientViewHolder)holder;
        final Patient patient = getItemAt(position);
        Glide.with(context)
                .load(patient.getPatPhoto())
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(viewHolder.avatar);
        // The badge sums three counts; with 2 unread notices, 1 offline message and 3 stored
        // unread, it shows 6.
        int msgCount = patient.getNoReadNoticMessage() + patient.getOffLineMsg() + unreadCounter.getInt(patient.getUsername(), 0);
        if (msgCount > 0) {
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setText(msgCount + "");
        } else {
            viewHolder.badge.setVisibility(View.INVISIBLE);
        }
        // A null name clears the text, so a recycled row never shows an old name.
        if (patient.getPatName() != null) {
            // Names longer than 5 characters are cut to their first 5 plus "...", so "ABCDEFG"
            // shows as "ABCDE...".
            if (patient.getPatName().length() > 5) {
                viewHolder.name.setText(patient.getPatName().substring(0, 5) + "...");
            } else {
                viewHolder.name.setText(patient.getPatName());
            }
        } else {
            viewHolder.name.setText("");
        }
        viewHolder.age.setText(patient.getPatAge() + "岁");
        if(!TextUtils.isEmpty(patient.getPaymentStatus())){
            viewHolder.payment.setText(patient.getPaymentStatus());
            viewHolder.payment.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the payment field's space in the layout, unlike the GONE used for
            // the aide name.
            viewHolder.payment.setVisibility(View.INVISIBLE);
        }

        if (hideFocusButton) {
            viewHolder.focus.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row that hides the button from still acting
            // on an earlier patient.
            viewHolder.focus.setOnClickListener(null);
        } else {
            viewHolder.focus.setVisibility(View.VISIBLE);
            if (patient.isConcern()) {
                viewHolder.focus.setText("取消关注");
                // The listener captures this row's patient, so each bind replaces it with one that
                // acts on the current id.
                viewHolder.focus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelConcern(patient.getId());
                    }
                });
            } else {
                viewHolder.focus.setText(" 关注 ");
                viewHolder.focus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        concernPatient(patient.getId());
                    }
                });
            }
        }
        if(TextUtils.isEmpty(patient.getAideName())){
            viewHolder.aideName.setVisibility(View.GONE);
        }else {
            viewHolder.aideName.setVisibility(View.VISIBLE);
            viewHolder.aideName.setText("分管医生：" + patient.getAideName());
        }
        if (TextUtils.isEmpty(patient.getDisease())) {
            viewHolder.disease.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.disease.setVisibility(View.VISIBLE);
        }
        // The disease text is set even when it is empty, so a recycled row never shows an old
        // value behind the hidden view.
        viewHolder.disease.setText(patient.getDisease());
        if (patient.isReply()) {
            viewHolder.reply.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reply.setVisibility(View.INVISIBLE);
        }
        // Only gender 1 gets the male icon in indigo; any other value, including 0, gets the
        // female icon in light red.
        if (patient.getPatGender() == 1) {
            viewHolder.gender.setColorFilter(context.getResources().getColor(R.color.indigo));
            viewHolder.gender.setImageResource(R.mipmap.icon_16_male);
        } else {
            viewHolder.gender.setColorFilter(context.getResources().getColor(R.color.red_light));
            viewHolder.gender.setImageResource(R.mipmap.icon_16_female);
        }
    }

    /**
     * Posts the patient id as JSON; the UI work happens only in the OnMain callbacks, and
     * onSuccess and onError are left empty.
     */
    private void concernPatient(final String patientId){
        JSONObject params = new JSONObject();
        try {
            params.put("patientId", patientId);
            HttpClient.clear().postJsonChecked("https://demo-api.example/baseapi/v3/doctor/concernPatient", params.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                }
                @Override
                public void onSuccessOnMain(String response) {
                    super.onSuccessOnMain(response);
                    Toast.makeText(context, "关注成功", Toast.LENGTH_LONG).show();
                    // Only the first patient with a matching id is updated before the loop stops,
                    // and the whole list is then rebound.
                    for (int i = 0; i < getItemCount(); i++) {
                        if(getItemAt(i).getId().equals(patientId)){
                            getItemAt(i).setConcern(true);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
                @Override
                public void onError(String resultCode, String message) {
                }
                @Override
                public void onErrorOnMain(String resultCode, String message) {
                    super.onErrorOnMain(resultCode, message);
                    Toast.makeText(context, "关注失败", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors concernPatient with the remove endpoint, clearing the concern flag on success.
     */
    private void cancelConcern(final String patientId){
        JSONObject params = new JSONObject();
        try {
            params.put("patientId", patientId);
            HttpClient.clear().postJsonChecked("https://demo-api.example/baseapi/v3/doctor/removeConcernPatient", params.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                }
                @Override
                public void onSuccessOnMain(String response) {
                    super.onSuccessOnMain(response);
                    Toast.makeText(context, "取消关注成功", Toast.LENGTH_LONG).show();
                    for (int i = 0; i < getItemCount(); i++) {
                        if(getItemAt(i).getId().equals(patientId)){
                            getItemAt(i).setConcern(false);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
                @Override
                public void onError(String resultCode, String message) {
                }
                @Override
                public void onErrorOnMain(String resultCode, String message) {
                    super.onErrorOnMain(resultCode, message);
                    Toast.makeText(context, "取消关注失败", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class PatientViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView badge;
        TextView name;
        TextView age;
        TextView aideName;
        TextView payment;
        TextView focus;
        TextView disease;
        ImageView gender;
        TextView reply;

        public PatientViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.pat_avatar);
            badge = (TextView)itemView.findViewById(R.id.pat_badge);
            name = (TextView)itemView.findViewById(R.id.pat_name);
            age = (TextView)itemView.findViewById(R.id.pat_age);
            payment = (TextView)itemView.findViewById(R.id.pat_payment);
            focus = (TextView)itemView.findViewById(R.id.focus);
            disease = (TextView)itemView.findViewById(R.id.pat_disease);
            reply = (TextView) itemView.findViewById(R.id.reply);
            aideName = (TextView)itemView.findViewById(R.id.aide_name);
            gender = (ImageView) itemView.findViewById(R.id.pat_gender);
        }
    }
}
