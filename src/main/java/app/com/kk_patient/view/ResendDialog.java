/*
 * Offers resend and cancel choices, and any tap closes the dialog. Builder.build inflates the
 * layout, sets it as content and calls bindViews; onCreate then calls setListeners, which uses
 * those views, so the dialog must come from the Builder. Tapping the background, the cancel view
 * or outside the dialog only dismisses it. Tapping resend calls the listener, if one is set, and
 * then dismisses.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.kk_patient.R;

public class ResendDialog extends BaseDialog {
    private FrameLayout background;
    private TextView resendView, cancelView;

    private OnResendListener listener;

    public ResendDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListeners();
    }

    private void bindViews(View view) {
        background = (FrameLayout) view.findViewById(R.id.dialog_bg);
        resendView = (TextView) view.findViewById(R.id.resend);
        cancelView = (TextView) view.findViewById(R.id.cancel_resend);
    }

    private void setListeners() {
        // The background view gets its own handler so that a tap on it closes the dialog even
        // though it lies inside the window.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing; with no
                // listener, resend only closes the dialog.
                if (listener != null) {
                    listener.onResend();
                }
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public void setOnResendListener(OnResendListener listener) {
        this.listener = listener;
    }

    public static class Builder {

        private Context context;

        private ResendDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public ResendDialog build() {
            dialog = new ResendDialog(context);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_resend, null);
            dialog.setContentView(view);

            dialog.bindViews(view);

            return dialog;
        }

    }

    public interface OnResendListener {
        void onResend();
    }
}
