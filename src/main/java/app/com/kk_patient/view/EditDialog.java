/*
 * Input dialog whose layout comes from R.layout.dialog_edit. Builder is the only way to get one,
 * and build sets that layout before returning, so the findViewById lookups in the setters and in
 * getInputText have views to find. Neither button does anything, not even dismiss, until its
 * listener is set.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.com.kk_patient.R;

/**
 * 输入弹窗：一个输入框和“取消”“确定”两个按钮，按钮的动作（包括关闭）由调用方设置。
 * 只能通过 Builder 创建。
 */
public class EditDialog extends BaseDialog {

    private EditDialog(Context context) {
        super(context);
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_e_cancel).setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_e_confirm).setOnClickListener(listener);
    }

    public String getInputText() {
        return ((EditText) findViewById(R.id.dialog_e_input)).getText().toString();
    }

    public static class Builder {

        private Context context;

        private EditDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public EditDialog build() {
            // Each build call creates a new dialog and replaces the one stored in the builder.
            dialog = new EditDialog(context);
            dialog.setContentView(R.layout.dialog_edit);
            return dialog;
        }

    }
}
