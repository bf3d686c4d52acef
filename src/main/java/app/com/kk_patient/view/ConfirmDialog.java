/*
 * build sets the dialog_confirm layout and then binds the four text views and one shared click
 * handler, so the chainable setters can only be used on a built dialog. The handler tells the two
 * buttons apart by reference and calls the matching listener when one is set.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.com.kk_patient.R;

/**
 * 确认弹窗：标题、可选的说明文字，下方“取消”“确定”两个按钮。
 * 两个按钮点击后都会先回调监听再关闭弹窗。只能通过 Builder 创建。
 */
public class ConfirmDialog extends BaseDialog {
    private TextView titleView, messageView, cancelView, confirmView;

    private OnConfirmListener confirmListener;
    private CancelListener cancelListener;

    private ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Must run after setContentView, because it looks up every view in that layout and the setters
     * use the fields it fills.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_c_title);
        messageView = (TextView) findViewById(R.id.dialog_c_message);
        cancelView = (TextView) findViewById(R.id.dialog_c_cancel);
        confirmView = (TextView) findViewById(R.id.dialog_c_confirm);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is chosen by reference comparison; clicking a button with no listener
                // still dismisses the dialog.
                if (v == cancelView && cancelListener != null) {
                    cancelListener.onCancel();
                } else if (v == confirmView && confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        };
        cancelView.setOnClickListener(click);
        confirmView.setOnClickListener(click);
    }

    public ConfirmDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 说明文字，为空时不显示
     */
    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the view completely (GONE), so it takes no space between
        // the title and the buttons.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Replaces only the listener and keeps the button text, unlike setConfirmButton.
     */
    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public ConfirmDialog setConfirmButton(String text, OnConfirmListener listener) {
        confirmView.setText(text);
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialog setCancelButton(String text, CancelListener listener) {
        cancelView.setText(text);
        this.cancelListener = listener;
        return this;
    }

    public static class Builder {

        private Context context;

        private ConfirmDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmDialog build() {
            dialog = new ConfirmDialog(context);
            // The content view comes first and bindViews second, because binding looks up views in
            // this layout.
            dialog.setContentView(R.layout.dialog_confirm);
            dialog.bindViews();
            return dialog;
        }

    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
