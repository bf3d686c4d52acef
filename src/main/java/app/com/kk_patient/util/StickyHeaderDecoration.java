/*
 * Draws a copy of the current section header pinned at the top of a RecyclerView that uses a
 * LinearLayoutManager. On each onDrawOver pass it finds the first visible child the HeaderCallback
 * marks as sticky and records that child's adapter position. It then binds one lazily created
 * header ViewHolder to the header that should be pinned. When the next header reaches the pinned
 * one's space, the copy is shifted up so one pushes the other out. The holder, the recorded
 * positions and the last bound position persist between passes, so bindHeader rebinds and lays out
 * only when the pinned position changes.
 */
package app.com.kk_patient.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView.ViewHolder headerHolder;
    private View headerView;

    private HeaderCallback callback;

    /**
     * Adapter positions of headers in the order first seen; nothing here clears it, so entries
     * survive adapter data changes.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    /**
     * The position now bound into headerHolder; -1 means nothing is bound yet, which forces the
     * first bindHeader to run.
     */
    private int currentPosition = -1;
    private int headerHeight;
    /**
     * Pixels by which the drawn header is shifted upward.
     */
    private int headerOffset;
    private LinearLayoutManager layoutManager;
    private boolean hasHeader;


    public StickyHeaderDecoration() {
        callback = new TagBooleanChecker();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The adapter must be set before the first draw, or this throws a NullPointerException.
        if (parent.getAdapter().getItemCount() <= 0) return;

        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        hasHeader = false;
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (callback.isStickyHeader(child)) {
                hasHeader = true;
                createHeaderHolder(parent);
                addHeaderPosition(i);
                // A sticky child at or above the top edge owns the top of the list, so the first
                // visible item's position is bound.
                if (child.getTop() <= 0) {
                    bindHeader(layoutManager.findFirstVisibleItemPosition(), parent.getMeasuredWidth());
                } else if (headerPositions.size() > 0) {
                    if (headerPositions.size() == 1) {
                        bindHeader(headerPositions.get(0), parent.getMeasuredWidth());
                    } else {
                        // Example: recorded [0, 12, 30] and a child at position 30 give index 2,
                        // so 12 is bound. A position not in the list gives -1, which clamps to 0.
                        int position = getAbsolutePosition(i);
                        int index = headerPositions.lastIndexOf(position);
                        // The first recorded header has none before it, so it stays on itself.
                        bindHeader(headerPositions.get(Math.max(index - 1, 0)), parent.getMeasuredWidth());
                    }
                }

                // A sticky child within the pinned header's height pushes it up by the overlap;
                // for example, height 60 and top 20 give an offset of 40.
                if (child.getTop() > 0 && child.getTop() <= headerHeight) {
                    headerOffset = headerHeight - child.getTop();
                } else {
                    headerOffset = 0;
                    // findNextHeader returns the second sticky child in layout order, or null when
                    // fewer than two are visible.
                    View nextHeader = findNextHeader(parent);
                    if (nextHeader != null && nextHeader.getTop() <= headerHeight) {
                        headerOffset = headerHeight - nextHeader.getTop();
                    }
                }

                drawHeader(c);
                // Only the first sticky child is handled on each pass.
                break;
            }
        }

        // With no sticky child visible, the last bound header is drawn unshifted. At the end of
        // the list, for example first visible 95 plus 5 children equals 100 items, the last
        // recorded header is bound first.
        if (!hasHeader) {
            headerOffset = 0;
            if (layoutManager.findFirstVisibleItemPosition() + parent.getChildCount() == parent.getAdapter().getItemCount()) {
                if (headerPositions.size() > 0) {
                    bindHeader(headerPositions.get(headerPositions.size() - 1), parent.getMeasuredWidth());
                }
            }
            drawHeader(c);
        }
    }

    private View findNextHeader(RecyclerView parent) {
        int occurrence = 0;
        View nextHeader = null;
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (callback.isStickyHeader(child)) {
                occurrence++;
                nextHeader = child;
            }

            if (occurrence == 2) {
                break;
            }
        }

        if (occurrence >= 2) {
            return nextHeader;
        } else {
            return null;
        }
    }

    private void bindHeader(int position, int parentWidth) {
        // Skips work when the position is unchanged or before createHeaderHolder has made a
        // holder.
        if (currentPosition == position || headerHolder == null) return;

        currentPosition = position;
        // The holder stays detached from the RecyclerView and is filled with the adapter's data
        // for that position.
        adapter.onBindViewHolder(headerHolder, currentPosition);
        layoutHeader(parentWidth);
        // Height read after layout, then used as the push-up threshold in onDrawOver.
        headerHeight = headerHolder.itemView.getBottom() - headerHolder.itemView.getTop();
    }

    private void addHeaderPosition(int i) {
        int position = getAbsolutePosition(i);
        if (!headerPositions.contains(position)) headerPositions.add(position);
    }

    private int getAbsolutePosition(int i) {
        // Maps a child index to an adapter position by offsetting from the first visible item; for
        // example, child 3 with first visible 20 gives 23.
        return layoutManager.findFirstVisibleItemPosition() + i;
    }

    private void createHeaderHolder(RecyclerView parent) {
        // Created once, so later adapter swaps on the RecyclerView keep using the first adapter
        // and holder.
        if (adapter != null) return;

        adapter = parent.getAdapter();
        headerHolder = adapter.onCreateViewHolder(parent, callback.getHeaderViewType());
        headerView = headerHolder.itemView;
    }

    private void layoutHeader(int parentWidth) {

        // Layout is redone only when the header view has requested it, for example after a bind
        // changes its content.
        if (headerView == null || !headerView.isLayoutRequested()) return;

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY);

        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        int heightSpec;
        // A positive fixed height from the layout params is used exactly. Zero, or the negative
        // MATCH_PARENT and WRAP_CONTENT values, fall back to UNSPECIFIED so the view picks its own
        // height.
        if (params != null && params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    private void drawHeader(Canvas c) {
        if (headerView == null) return;

        // Save and restore keep the translation from affecting anything drawn on the canvas
        // afterward.
        int count = c.save();
        c.translate(0, -headerOffset);

        headerView.draw(c);
        c.restoreToCount(count);
    }
}
