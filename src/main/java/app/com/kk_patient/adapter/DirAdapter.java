/*
 * Shows a list of directories, each row giving its name and count next to a small file icon.
 * getView reuses a recycled row when one is given and builds a new one only when needed. A
 * DirViewHolder kept in the row's tag stores the label, so findViewById runs only when a row is
 * first inflated.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.DirData;

import java.util.List;

public class DirAdapter extends BaseListAdapter<DirData> {

    private LayoutInflater inflater;

    public DirAdapter(Context context, List<DirData> results) {
        super(context, results);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_list, null);
            DirViewHolder holder = new DirViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.dialog_list_item);
            convertView.setTag(holder);
        }
        DirViewHolder viewHolder = (DirViewHolder) convertView.getTag();
        // The label is the file name, two spaces, then the count in full-width parentheses, so a
        // directory "Camera" with 12 entries reads "Camera  （12）".
        viewHolder.label.setText(items.get(position).getFileName() + "  （"+items.get(position).getNum()+"）");
        Drawable fileIcon = context.getResources().getDrawable(R.mipmap.image_file_small);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the
        // bounds are set to the icon's intrinsic size first.
        fileIcon.setBounds(0, 0, fileIcon.getIntrinsicWidth(), fileIcon.getIntrinsicHeight());
        viewHolder.label.setCompoundDrawables(fileIcon, null, null, null);
        return convertView;
    }

    class DirViewHolder {
        TextView label;
    }
}
