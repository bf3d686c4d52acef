/*
 * Builder.build creates the dialog, sets the dialog_bottom layout, and pins the window to the
 * bottom at full width. The chainable setters then look up views in that layout, so they only work
 * on a built dialog. The title and footer become visible only when they are set.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.com.kk_patient.R;

import java.util.List;

/**
 * 底部选择弹窗：可选标题、选项列表、底部按钮（一般是“取消”）。
 * 选项点击后是否关闭由调用方决定。只能通过 Builder 创建。
 */
public class BottomDialog extends BaseDialog {

    private BottomDialog(Context context) {
        super(context);
    }

    public BottomDialog setTitleText(String title) {
        // findViewById needs the content view that build sets; before that it finds nothing.
        TextView titleView = (TextView) findViewById(R.id.dialog_b_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public BottomDialog setItems(List<String> items, AdapterView.OnItemClickListener listener) {
        ListView listView = (ListView) findViewById(R.id.dialog_b_list);
        // Each call installs a new adapter over the given list, replacing any earlier items.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_dialog_list_mini, items));
        listView.setOnItemClickListener(listener);
        return this;
    }

    public BottomDialog setFooter(String text, View.OnClickListener listener) {
        TextView footerView = (TextView) findViewById(R.id.dialog_b_footer);
        footerView.setText(text);
        // This listener does not dismiss the dialog, so the caller's listener has to do that if
        // needed.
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
            // Each build makes a new dialog; the builder keeps only the latest one.
            dialog = new BottomDialog(context);
            dialog.setContentView(R.layout.dialog_bottom);
            // 贴底、占满屏幕宽度
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

    }
}
