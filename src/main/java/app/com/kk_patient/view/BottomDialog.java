package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.com.kk_patient.util.DensityUtil;

import java.util.List;

/**
 * 底部选择弹窗：可选标题、选项列表、底部按钮（一般是“取消”）。
 * 选项点击后是否关闭由调用方决定。只能通过 Builder 创建。
 */
public class BottomDialog extends BaseDialog {
    private TextView titleView, footerView;
    private ListView listView;

    private BottomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View createView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));
        int rowHeight = DensityUtil.dip2px(context, 50);

        titleView = new TextView(context);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(Color.parseColor("#E5E5E5")));
        listView.setDividerHeight(1);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.topMargin = 1;
        root.addView(listView, listParams);

        footerView = new TextView(context);
        footerView.setTextColor(Color.BLACK);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundColor(Color.WHITE);
        footerView.setVisibility(View.GONE);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        footerParams.topMargin = DensityUtil.dip2px(context, 8);
        root.addView(footerView, footerParams);
        return root;
    }

    public BottomDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public BottomDialog setItems(List<String> items, AdapterView.OnItemClickListener listener) {
        final int rowHeight = DensityUtil.dip2px(context, 50);
        listView.setAdapter(new ArrayAdapter<String>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) convertView;
                if (item == null) {
                    item = new TextView(getContext());
                    item.setTextColor(Color.BLACK);
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    item.setGravity(Gravity.CENTER);
                    item.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                }
                item.setText(getItem(position));
                return item;
            }
        });
        listView.setOnItemClickListener(listener);
        return this;
    }

    public BottomDialog setFooter(String text, View.OnClickListener listener) {
        footerView.setText(text);
        footerView.setOnClickListener(listener);
        footerView.setVisibility(View.VISIBLE);
        return this;
    }

    public static class Builder {

        private Context context;

        private BottomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public BottomDialog build() {
            dialog = new BottomDialog(context);
            dialog.setContentView(dialog.createView());
            // 贴底、占满屏幕宽度
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

    }
}
