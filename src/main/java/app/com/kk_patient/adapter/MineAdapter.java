/*
 * Binds the user menu list, one row per TextWithImg with an icon, a label and an optional count
 * badge. The label text is also the key into NameLinkImage.userMenuIcons to choose the icon. The
 * alive flag switches between normal and greyed-out styling. Each branch sets both the icon filter
 * and the text color, so a recycled row never keeps the previous row's style.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.NameLinkImage;
import app.com.kk_patient.bean.TextWithImg;

import java.util.List;

public class MineAdapter extends BaseRecyclerAdapter<TextWithImg> {

    public MineAdapter(Context context, List<TextWithImg> results) {
        super(context, results);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MineViewHolder(inflater.inflate(R.layout.item_mine, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MineViewHolder viewHolder = (MineViewHolder)holder;
        TextWithImg textWithImg = getItemAt(position);
        viewHolder.name.setText(textWithImg.getTxt());
        // The menu text must match a key in userMenuIcons for an icon to be found.
        viewHolder.icon.setImageResource(NameLinkImage.userMenuIcons.get(textWithImg.getTxt()));
        if (textWithImg.isAlive()) {
            viewHolder.icon.setColorFilter(null);
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            viewHolder.icon.setColorFilter(context.getResources().getColor(R.color.gray));
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.black_light));
        }
        // A badge of 3 shows "3"; zero or a negative value hides the badge with GONE so it takes
        // no space.
        if (textWithImg.getBadge() > 0) {
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setText(textWithImg.getBadge() + "");
        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }
    }

    class MineViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView badge;
        TextView name;

        public MineViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img);
            badge = (TextView) itemView.findViewById(R.id.badge);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
