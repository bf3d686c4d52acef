/*
 * Shows a plain list of strings in a small dialog layout. It reuses recycled rows through a holder
 * stored in the row's tag, so the label lookup runs only when a row is first inflated.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.com.kk_patient.R;

import java.util.List;

public class MiniDialogAdapter extends BaseListAdapter<String> {

    private LayoutInflater inflater;

    /**
     * The list is raw-typed, so its elements must be Strings for getItem to hand setText a String.
     */
    public MiniDialogAdapter(Context context, List results) {
        super(context, results);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_list_mini, null);
            MiniViewHolder holder = new MiniViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.mini_dialog_item);
            convertView.setTag(holder);
        }
        MiniViewHolder viewHolder = (MiniViewHolder) convertView.getTag();
        viewHolder.label.setText(getItem(position));
        return convertView;
    }

    class MiniViewHolder {
        TextView label;
    }
}
