/*
 * A single-button message dialog with a title, a message and a confirm label. The constructor is
 * private, so Builder.build is the only way to get one: it inflates the layout, sets it as content
 * and calls bindViews. bindViews finds the three text views and wires the confirm tap to call the
 * listener, if any, and then dismiss. The text and gravity setters write straight to those views,
 * so they can be used as soon as build returns, before show.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.com.kk_patient.R;

public class NormalDialog extends BaseDialog {
    private TextView titleView, messageView, confirmView;

    private OnConfirmListener listener;

    private NormalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_n_title);
        messageView = (TextView) view.findViewById(R.id.dialog_n_message);
        confirmView = (TextView) view.findViewById(R.id.dialog_n_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Like the setters below, this relies on bindViews having already run inside Builder.build.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public static class Builder {

        private Context context;

        private NormalDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public NormalDialog build() {
            dialog = new NormalDialog(context);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
            dialog.setContentView(view);

            dialog.bindViews(view);

            return dialog;
        }

    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
