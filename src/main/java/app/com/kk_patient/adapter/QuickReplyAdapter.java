/*
 * Shows the quick-reply texts in a dialog list and can switch into a mode that shows a delete icon
 * on each row. setMode stores the mode and rebinds every row, and getView shows or hides the icon
 * on each bind. Rows are reused through a holder kept in the view's tag.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_patient.R;

import com.elvonia.lqqq.smacklib.bean.QuickReplyBean;

import java.util.List;

public class QuickReplyAdapter extends BaseListAdapter<QuickReplyBean> {

    private LayoutInflater inflater;
    /**
     * Any value other than 1 hides the delete buttons.
     */
    private int mode = 0; // 1 shows the delete buttons

    public QuickReplyAdapter(Context context, List<QuickReplyBean> results) {
        super(context, results);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_quick_reply, null);
            QuickReplyViewHolder holder = new QuickReplyViewHolder();
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_reply_delete);
            holder.replyText = (TextView) convertView.findViewById(R.id.item_reply);
            convertView.setTag(holder);
        }
        QuickReplyViewHolder viewHolder = (QuickReplyViewHolder) convertView.getTag();
        final QuickReplyBean bean = getItem(position);
        viewHolder.replyText.setText(bean.getReplyValue());
        // Both branches set visibility, so a recycled row always matches the current mode.
        if (mode == 1) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    class QuickReplyViewHolder {
        ImageView deleteButton;
        TextView replyText;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }
}
