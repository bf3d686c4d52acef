/*
 * Shows the signed-in doctor's patients in a RecyclerView and opens a ConversationActivity for the
 * tapped patient. The list and the adapter are created once in onCreate, so they survive when the
 * view is recreated. Each onResume fetches the list from the server again, replaces the shared
 * list's contents and redraws. The Context comes from onAttach, which runs before onCreate, so the
 * adapter receives it.
 */
package app.com.kk_patient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.ConversationActivity;
import app.com.kk_patient.adapter.BaseRecyclerAdapter;
import app.com.kk_patient.adapter.PatientAdapter;
import app.com.kk_patient.bean.patient.Patient;
import app.com.kk_patient.bean.patient.PatientsBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 病人：医生的病人列表（PatientAdapter），点一行进入与该病人的聊天
 */
public class PatientFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private PatientAdapter adapter;
    private List<Patient> patients;

    public PatientFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patients = new ArrayList<>();
        // The adapter keeps a reference to patients, so the later clear and addAll calls on that
        // list are what it shows.
        adapter = new PatientAdapter(context, patients, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.patient_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, ConversationActivity.class);
                // The patient's id becomes the targetId extra of the conversation.
                intent.putExtra("targetId", adapter.getItemAt(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 每次回到本页都重新加载，聊天回来后未读数随之更新
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPatients();
    }

    private void loadPatients() {
        // clear() reloads the saved cookies so that the request carries the current login. The
        // JSON body is an empty string, and postJsonChecked passes a response on as a success only
        // when its outer code is 200.
        HttpClient.clear().postJsonChecked("https://api.clinic.example/ptapi/patient/getMyPatients", "", new ResponseCallback() {
            @Override
            public void onSuccessOnMain(String json) {
                PatientsBean patientsBean = gson.fromJson(json, PatientsBean.class);
                // Clearing before adding replaces the rows instead of appending to them, so
                // repeated onResume calls never duplicate patients.
                patients.clear();
                patients.addAll(patientsBean.getData().getList());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            this.context = context;
        } else {
            // Falls back to the application instance when no Context is given.
            this.context = KKApplication.instance;
        }
    }
}
