/*
 * Draws one row of evenly spaced dots centered in the view and paints the dot at the selected
 * index darker. setPageCount sets the number of dots and moves the selection back to the first
 * dot, and updateSelectedDot moves the selection.
 */
package app.com.kk_patient.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.com.kk_patient.util.DensityUtil;

/**
 * 分页圆点指示器：一页一个圆点，当前页的圆点颜色较深
 */
public class ViewPagerIndicator extends View {

    private int pageCount;
    private int selected;
    private int dotSize;
    private int dotGap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = DensityUtil.dip2px(context, 6);
        dotGap = DensityUtil.dip2px(context, 8);
    }

    public void setPageCount(int count) {
        pageCount = count;
        selected = 0;
        // Width depends on the page count, so a new layout pass is needed and not just a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 取消旧位置的选中，选中新位置
     */
    public void updateSelectedDot(int oldPosition, int newPosition) {
        selected = newPosition;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 pages with dotSize 12 px and dotGap 16 px the width is 3*12 + 2*16 = 68 px plus
        // the horizontal padding; the height is one dot plus the vertical padding.
        int width = pageCount > 0 ? pageCount * dotSize + (pageCount - 1) * dotGap : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = pageCount * dotSize + Math.max(pageCount - 1, 0) * dotGap;
        // Centers the row: in a 100 px wide view a 68 px row starts at 16, which gives dot centers
        // at 22, 50 and 78.
        float left = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == selected ? Color.parseColor("#888888") : Color.parseColor("#D8D8D8"));
            canvas.drawCircle(left + dotSize / 2f + i * (dotSize + dotGap), cy, dotSize / 2f, paint);
        }
    }
}
