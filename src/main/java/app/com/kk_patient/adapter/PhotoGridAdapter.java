/*
 * Shows a horizontal strip of 56dp photo thumbnails built in code rather than from a layout. A
 * translucent mask dims photos that are not selected, and a border marks the single current
 * position. setSelectedPosition moves that border by storing the index and rebinding every item.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.util.DensityUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoGridAdapter extends BaseRecyclerAdapter<ImageSelectBean> {

    /**
     * Starts at 0, so the first photo has the border until setSelectedPosition is called.
     */
    private int selectedPosition;

    public PhotoGridAdapter(Context context, List<ImageSelectBean> results) {
        super(context, results);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(context);
        // LinearLayout.LayoutParams are used, so the RecyclerView must convert them to its own
        // params; either way each cell is a 56dp square.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(context,56.0F), DensityUtil.dp2px(context,56.0F)));
        ImageView photoImageView = new ImageView(context);
        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoImageView.setLayoutParams(photoParams);
        TextView borderTextView = new TextView(context);
        borderTextView.setBackgroundResource(R.drawable.shape_stroke_image_current);
        borderTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView maskTextView = new TextView(context);
        maskTextView.setBackgroundColor(Color.parseColor("#66ffffff"));
        maskTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The order the children are added matters: PhotoViewHolder reads them back by index as
        // photo 0, mask 1 and border 2, and later children draw on top.
        frameLayout.addView(photoImageView);
        frameLayout.addView(maskTextView);
        frameLayout.addView(borderTextView);
        return new PhotoViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageSelectBean imageSelectBean = getItemAt(position);
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        Glide.with(context).load(getItemAt(position).getUrl()).into(viewHolder.photo);
        // A selected photo shows clear, while an unselected one stays under the mask.
        if (imageSelectBean.isSelected()) {
            viewHolder.mask.setVisibility(View.GONE);
        } else {
            viewHolder.mask.setVisibility(View.VISIBLE);
        }
        if (selectedPosition == position) {
            viewHolder.border.setVisibility(View.VISIBLE);
        } else {
            viewHolder.border.setVisibility(View.GONE);
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView mask;
        private TextView border;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            FrameLayout frameLayout = (FrameLayout) itemView;
            photo = (ImageView) frameLayout.getChildAt(0);
            mask = (TextView) frameLayout.getChildAt(1);
            border = (TextView) frameLayout.getChildAt(2);
        }
    }

    /**
     * Rebinds the whole list, since both the old and the new bordered cells must redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
