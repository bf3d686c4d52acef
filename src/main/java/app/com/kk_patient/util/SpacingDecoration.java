/*
 * Gives each RecyclerView item the fixed left, right, bottom and top offsets passed to the
 * constructor, in pixels. When the decoration was built with a ConversationActivity context, the
 * first adapter item gets 16 extra pixels on top.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.com.kk_patient.activity.ConversationActivity;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private Context context;

    public SpacingDecoration(Context context, int left, int top, int right, int bottom) {
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;

        // getChildAdapterPosition returns -1 (NO_POSITION) for a view no longer in the adapter,
        // and that case gets the plain top offset.
        int position = parent.getChildAdapterPosition(view); //get position of current item
        if (position == 0 && context instanceof ConversationActivity) {
            outRect.top = top + 16;
        } else {
            outRect.top = top;

        }
    }
}
