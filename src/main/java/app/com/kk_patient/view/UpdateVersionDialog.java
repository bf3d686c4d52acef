/*
 * Shows update text with cancel and confirm areas and reports the user's choice through
 * OnUpdateListener. onCreate sets the layout, and initViews binds and wires the views. setContent
 * may be called before or after onCreate: the text is kept in content and applied once the view
 * exists.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.com.kk_patient.R;

public class UpdateVersionDialog extends BaseDialog {
    private RelativeLayout cancelLayout;
    private RelativeLayout confirmLayout;
    private OnUpdateListener listener;
    private TextView contentView;
    private String content;

    public UpdateVersionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updateversion);

        initViews();
    }

    /**
     * 屏蔽返回按键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * A touch outside the dialog still dismisses it, even though the back key does not.
     */
    private void initViews() {
        setCanceledOnTouchOutside(true);
        cancelLayout = (RelativeLayout) findViewById(R.id.mrl_dialog_cancel);
        confirmLayout = (RelativeLayout) findViewById(R.id.mrl_dialog_confirm);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Null or empty content keeps the text that the layout already has.
        if (!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, cancel only calls onCancel and leaves closing the dialog to
                // it; without one, cancel just dismisses.
                if (null!=listener) listener.onCancel();
                else {
                    dismiss();
                }
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm always dismisses, after passing true to the listener if there is one.
                if (null!=listener) listener.onConfirm(true);
                dismiss();
            }
        });
    }

    /**
     * 设置显示内容
     */
    public void setContent(String content){
        this.content = content;
        if (null!=contentView) contentView.setText(this.content);
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateListener {
        void onCancel();
        void onConfirm(boolean confirm);
    }
}
