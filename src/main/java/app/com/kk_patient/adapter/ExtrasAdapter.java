/*
 * Binds a RecyclerView of extra actions, each a string shown as a title with a matching icon. Rows
 * come from the item_extra layout. The same string is used both as the visible text and as the key
 * passed to Extras.getDrawableResId to pick the icon.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.Extras;

import java.util.List;

public class ExtrasAdapter extends BaseRecyclerAdapter<String> {

    public ExtrasAdapter(Context context, List<String> results) {
        super(context, results);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExtraViewHolder(inflater.inflate(R.layout.item_extra, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ExtraViewHolder viewHolder = (ExtraViewHolder)holder;
        // items.get(position) and getItemAt(position) give the same string, so the title and the
        // icon lookup always match.
        viewHolder.title.setText(items.get(position));
        viewHolder.icon.setImageResource(Extras.getDrawableResId(getItemAt(position)));
    }

    class ExtraViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public ExtraViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.extra_item);
            icon = (ImageView) itemView.findViewById(R.id.extra_img);
        }
    }
}
