package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_patient.util.DensityUtil;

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

        int padding = DensityUtil.dip2px(context, 20);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding / 2);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, 0, padding, padding / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = padding / 2;
        root.addView(line, lineParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = createButton("取消", Color.DKGRAY);
        confirmView = createButton("确定", Color.parseColor("#3F51B5"));
        int buttonHeight = DensityUtil.dip2px(context, 48);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttons.addView(divider, new LinearLayout.LayoutParams(1, buttonHeight));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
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

    public ConfirmDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 说明文字，为空时不显示
     */
    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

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
            View view = dialog.createView();
            dialog.setContentView(view, new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 280),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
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
