/*
 * A full-window dialog that lists QuickReplyBean items under a row of three title buttons, with a
 * footer button below. Builder.build inflates the layout, sets it as content and calls bindViews
 * to find the views and push the container below the status bar. Callers then chain the fluent
 * setters, each of which returns the same dialog. setItems creates the adapter, so
 * setSelectedIndex, getSelectedIndex, addItem, removeItem and getItem all need it to have been
 * called first; each of them works on that adapter.
 */
package app.com.kk_patient.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.adapter.QuickReplyAdapter;
import app.com.kk_patient.util.DensityUtil;

import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;

import java.util.List;

public class QuickReplyDialog extends BaseDialog {
    private LinearLayout container;
    private TextView leftTitle, centerTitle, rightTitle, footer;
    private ListView list;
    private QuickReplyAdapter adapter;

    public QuickReplyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.reply_linear);
        leftTitle = (TextView) view.findViewById(R.id.reply_title_left);
        centerTitle = (TextView) view.findViewById(R.id.reply_title);
        rightTitle = (TextView) view.findViewById(R.id.reply_title_right);
        footer = (TextView) view.findViewById(R.id.reply_footer);
        list = (ListView) view.findViewById(R.id.reply_list);

        // The container fills its parent and takes the status bar height as its top margin, so the
        // content starts below the bar; the cast requires an Activity context.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.setMargins(0, DensityUtil.getStatusBarHeight((Activity) context), 0, 0);
        container.setLayoutParams(params);
    }

    /**
     * Each call builds a fresh adapter over the given list, dropping any earlier adapter together
     * with its mode.
     */
    public QuickReplyDialog setItems(List<QuickReplyBean> items) {
        adapter = new QuickReplyAdapter(context, items);
        list.setAdapter(adapter);
        return this;
    }

    /**
     * The listener goes straight to the ListView, so it receives the raw position and id, and this
     * class does not dismiss the dialog on a row tap.
     */
    public QuickReplyDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
        return this;
    }

    /**
     * A null text leaves both the label and its click handler unchanged; the centre, right and
     * footer buttons follow the same rule.
     */
    public QuickReplyDialog setLeftButton(String text, View.OnClickListener listener) {
        if (text != null) {
            leftTitle.setText(text);
            leftTitle.setOnClickListener(listener);
        }
        return this;
    }

    public QuickReplyDialog setCenterButton(String text, View.OnClickListener listener) {
        if (text != null) {
            centerTitle.setText(text);
            centerTitle.setOnClickListener(listener);
        }
        return this;
    }

    public QuickReplyDialog setRightButton(String text, View.OnClickListener listener) {
        if (text != null) {
            rightTitle.setText(text);
            rightTitle.setOnClickListener(listener);
        }
        return this;
    }

    public QuickReplyDialog setFooterButton(String text, View.OnClickListener listener) {
        if (text != null) {
            footer.setText(text);
            footer.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * The value is stored in the adapter as its mode, and getSelectedIndex reads it back from
     * there.
     */
    public void setSelectedIndex(int mode) {
        adapter.setMode(mode);
    }

    public int getSelectedIndex() {
        return adapter.getMode();
    }

    /**
     * notifyDataSetChanged makes the list redraw after the removal; addItem does the same after
     * adding.
     */
    public void removeItem(int index) {
        adapter.remove(index);
        adapter.notifyDataSetChanged();
    }

    public void addItem(QuickReplyBean bean) {
        adapter.add(bean);
        adapter.notifyDataSetChanged();
    }

    public QuickReplyBean getItem(int position) {
        return adapter.getItem(position);
    }

    public static class Builder {

        private Context context;

        private QuickReplyDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public QuickReplyDialog build() {
            dialog = new QuickReplyDialog(context);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_quick_reply, null);
            dialog.setContentView(view);

            dialog.bindViews(view);

            return dialog;
        }

    }
}
