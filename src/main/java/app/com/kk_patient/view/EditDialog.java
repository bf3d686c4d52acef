package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_patient.util.DensityUtil;

/**
 * 输入弹窗：一个输入框和“取消”“确定”两个按钮，按钮的动作（包括关闭）由调用方设置。
 * 只能通过 Builder 创建。
 */
public class EditDialog extends BaseDialog {
    private EditText inputView;
    private TextView cancelView, confirmView;

    private EditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View createView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtil.dip2px(context, 8));
        root.setBackground(bg);
        int padding = DensityUtil.dip2px(context, 16);

        inputView = new EditText(context);
        inputView.setHint("请输入");
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        inputView.setGravity(Gravity.TOP | Gravity.START);
        inputView.setMinLines(3);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(padding, padding, padding, padding);
        root.addView(inputView, inputParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = createButton("取消", Color.DKGRAY);
        confirmView = createButton("确定", Color.parseColor("#3F51B5"));
        int buttonHeight = DensityUtil.dip2px(context, 48);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons);
        return root;
    }

    private TextView createButton(String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public static class Builder {

        private Context context;

        private EditDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public EditDialog build() {
            dialog = new EditDialog(context);
            dialog.setContentView(dialog.createView(), new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 300),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

    }
}
