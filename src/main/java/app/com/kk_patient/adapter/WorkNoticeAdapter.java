/*
 * Binds each WorkNotice to the item_work_notice layout. The icon is looked up in
 * NameLinkImage.menuIcons by the notice title, and then the title, the latest message and an
 * unread-count badge are filled in. Row taps are handled by the base class.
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
import app.com.kk_patient.bean.WorkNotice;

import java.util.List;

/**
 * 工作台的分类行：图标（NameLinkImage.menuIcons，以标题为键）、标题、最新内容、未读角标
 */
public class WorkNoticeAdapter extends BaseRecyclerAdapter<WorkNotice> {

    public WorkNoticeAdapter(Context context, List<WorkNotice> notices) {
        super(context, notices);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(inflater.inflate(R.layout.item_work_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        WorkNotice notice = getItemAt(position);
        // Every title shown must be a key in menuIcons, because the value found there is used
        // directly as the image resource.
        viewHolder.icon.setImageResource(NameLinkImage.menuIcons.get(notice.getTitle()));
        viewHolder.title.setText(notice.getTitle());
        viewHolder.content.setText(notice.getMessage());
        // 未读数大于0才显示角标
        if (notice.getNoRead() > 0) {
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setText(notice.getNoRead() + "");
        } else {
            // Holders are reused, so the badge must be hidden explicitly here or a previous row's
            // count would stay visible.
            viewHolder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the four child views once for each created holder, so binding makes no findViewById
     * calls.
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        TextView badge;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.notice_img);
            title = (TextView) itemView.findViewById(R.id.notice_title);
            content = (TextView) itemView.findViewById(R.id.notice_content);
            badge = (TextView) itemView.findViewById(R.id.notice_badge);
        }
    }
}
