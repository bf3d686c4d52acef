/*
 * Fills one page of an emoji grid with square image cells, one per emoji code, plus a final delete
 * cell. getCount counts the extra cell, and getView checks for the last position to tell that cell
 * apart from the emoji cells.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.Emotions;

import java.util.List;

public class EmotionGridAdapter extends BaseListAdapter<String> {

    private int itemSize;
    private int emotionType;

    public EmotionGridAdapter(Context context, List<String> results, int itemSize, int emotionType) {
        super(context, results);
        this.itemSize = itemSize;
        this.emotionType = emotionType;
    }

    @Override
    public int getCount() {
        // The extra slot is the delete button, so a page with 20 codes reports 21 cells.
        return items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is ignored, so no recycled view
        // is reused.
        ImageView imageView = new ImageView(context);
        // Padding is one eighth of the cell on each side; with itemSize 80 that is 10 px a side,
        // leaving a 60 px image area.
        imageView.setPadding(itemSize / 8, itemSize / 8, itemSize / 8, itemSize / 8);
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        if (position == getCount() - 1) {
            imageView.setImageResource(R.mipmap.btn_delete);
        } else {
            // Only positions below items.size() reach this branch, because the last position is
            // taken by the delete cell.
            String emotionValue = getItem(position);
            imageView.setImageResource(Emotions.getEmojiResId(emotionType, emotionValue));
        }
        return imageView;
    }
}
