// Stand-in for SmartTable (com.bin.david.form.core.SmartTable, com.github.huangyanbin:SmartTable): a plain
// View that lays out and draws the table it is given. Column widths come from the measured text plus the
// horizontal padding, row heights from the text lines plus the vertical padding; a cell spanning several
// columns or rows (IForm) widens/heightens them evenly when it needs more room. Column titles are drawn
// when TableConfig.isShowColumnTitle(). A table larger than the view is dragged with one finger to any
// column or row; with setZoom(true, max, min) two fingers pinch its scale between min and max.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.form.IForm;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;

import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final FontStyle defaultStyle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TableData<T> tableData;
    private boolean zoom;
    private float maxZoom = 1;
    private float minZoom = 1;
    private int[] widths;
    private int[] heights;
    private int titleHeight;
    private boolean[][] covered;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1;
    private float lastX;
    private float lastY;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultStyle = new FontStyle().setTextSpSize(context, 12);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the point between the fingers in place.
                float factor = Math.max(minZoom, Math.min(maxZoom, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                scrollTo(Math.round((getScrollX() + detector.getFocusX()) * factor - detector.getFocusX()),
                        Math.round((getScrollY() + detector.getFocusY()) * factor - detector.getFocusY()));
                invalidate();
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        widths = null;
        requestLayout();
        invalidate();
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    public void setZoom(boolean zoom, float maxZoom, float minZoom) {
        this.zoom = zoom;
        this.maxZoom = maxZoom;
        this.minZoom = minZoom;
    }

    private void fillPaint() {
        (config.getContentStyle() != null ? config.getContentStyle() : defaultStyle).fillPaint(paint);
    }

    private int spanWidth(T t, int col) {
        return t instanceof IForm ? Math.max(1, Math.min(((IForm) t).getSpanWidthSize(), widths.length - col)) : 1;
    }

    private int spanHeight(T t, int row) {
        return t instanceof IForm ? Math.max(1, Math.min(((IForm) t).getSpanHeightSize(), heights.length - row)) : 1;
    }

    private void layoutTable() {
        List<Column<T>> columns = tableData.getColumns();
        int rows = tableData.getLineSize();
        widths = new int[columns.size()];
        heights = new int[rows];
        covered = new boolean[columns.size()][rows];
        fillPaint();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        int hp = config.getHorizontalPadding();
        int vp = config.getVerticalPadding();
        titleHeight = 0;
        if (config.isShowColumnTitle()) {
            titleHeight = lineHeight + 2 * vp;
            for (int c = 0; c < widths.length; c++) {
                widths[c] = textWidth(columns.get(c).getColumnName()) + 2 * hp;
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < widths.length; c++) {
                T t = columns.get(c).getDatas().get(r);
                if (covered[c][r] || t == null) {
                    continue;
                }
                for (int i = 0; i < spanWidth(t, c); i++) {
                    for (int j = 0; j < spanHeight(t, r); j++) {
                        covered[c + i][r + j] = (i | j) != 0;
                    }
                }
            }
        }
        // Single cells first, so that spanning cells only add what the spanned columns/rows still lack.
        for (int pass = 1; pass <= 2; pass++) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < widths.length; c++) {
                    T t = columns.get(c).getDatas().get(r);
                    int sw = covered[c][r] ? 0 : spanWidth(t, c);
                    int sh = covered[c][r] ? 0 : spanHeight(t, r);
                    if (sw == 0 || (sw * sh > 1 ? 2 : 1) != pass) {
                        continue;
                    }
                    String text = columns.get(c).format(r);
                    grow(widths, c, sw, textWidth(text) + 2 * hp);
                    grow(heights, r, sh, (text == null ? 1 : text.split("\n", -1).length) * lineHeight + 2 * vp);
                }
            }
        }
    }

    private static void grow(int[] sizes, int from, int span, int need) {
        int have = 0;
        for (int i = 0; i < span; i++) {
            have += sizes[from + i];
        }
        int extra = need - have;
        for (int i = 0; extra > 0 && i < span; i++) {
            sizes[from + i] += extra / span + (i < extra % span ? 1 : 0);
        }
    }

    private int textWidth(String text) {
        int width = 0;
        if (text != null) {
            for (String line : text.split("\n")) {
                width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (tableData == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        layoutTable();
        int width = 0;
        int height = titleHeight;
        for (int w : widths) {
            width += w;
        }
        for (int h : heights) {
            height += h;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom) {
            scaleDetector.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            scrollBy(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
        }
        // Follows the first finger still down.
        int finger = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(finger);
        lastY = event.getY(finger);
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, computeHorizontalScrollRange() - getWidth())),
                Math.max(0, Math.min(y, computeVerticalScrollRange() - getHeight())));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        int width = 0;
        for (int i = 0; widths != null && i < widths.length; i++) {
            width += widths[i];
        }
        return Math.round(width * scale);
    }

    @Override
    protected int computeVerticalScrollRange() {
        int height = titleHeight;
        for (int i = 0; heights != null && i < heights.length; i++) {
            height += heights[i];
        }
        return Math.round(height * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        if (widths == null) {
            layoutTable();
        }
        canvas.scale(scale, scale);
        List<Column<T>> columns = tableData.getColumns();
        int[] left = new int[widths.length + 1];
        for (int c = 0; c < widths.length; c++) {
            left[c + 1] = left[c] + widths[c];
        }
        int[] top = new int[heights.length + 1];
        top[0] = titleHeight;
        for (int r = 0; r < heights.length; r++) {
            top[r + 1] = top[r] + heights[r];
        }
        for (int c = 0; titleHeight > 0 && c < widths.length; c++) {
            Rect rect = new Rect(left[c], 0, left[c + 1], titleHeight);
            drawGrid(canvas, rect);
            fillPaint();
            drawText(canvas, columns.get(c).getColumnName(), Paint.Align.CENTER, rect);
        }
        ICellBackgroundFormat<CellInfo> background = config.getContentCellBackgroundFormat();
        CellInfo<T> cellInfo = new CellInfo<>();
        for (int r = 0; r < heights.length; r++) {
            for (int c = 0; c < widths.length; c++) {
                if (covered[c][r]) {
                    continue;
                }
                T t = columns.get(c).getDatas().get(r);
                Rect rect = new Rect(left[c], top[r], left[c + spanWidth(t, c)], top[r + spanHeight(t, r)]);
                cellInfo.set(columns.get(c), t, columns.get(c).format(r), c, r);
                int textColor = TableConfig.INVALID_COLOR;
                if (background != null) {
                    paint.setStyle(Paint.Style.FILL);
                    background.drawBackground(canvas, rect, cellInfo, paint);
                    textColor = background.getTextColor(cellInfo);
                }
                drawGrid(canvas, rect);
                fillPaint();
                if (textColor != TableConfig.INVALID_COLOR) {
                    paint.setColor(textColor);
                }
                drawText(canvas, cellInfo.value, t instanceof IForm ? ((IForm) t).getAlign() : Paint.Align.CENTER, rect);
            }
        }
    }

    private void drawGrid(Canvas canvas, Rect rect) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#e1e1e1"));
        canvas.drawRect(rect, paint);
    }

    private void drawText(Canvas canvas, String text, Paint.Align align, Rect rect) {
        if (text == null) {
            return;
        }
        String[] lines = text.split("\n", -1);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        int y = rect.centerY() - lines.length * lineHeight / 2 - fm.ascent;
        int x = align == Paint.Align.LEFT ? rect.left + config.getHorizontalPadding()
                : align == Paint.Align.RIGHT ? rect.right - config.getHorizontalPadding() : rect.centerX();
        paint.setTextAlign(align);
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
    }
}
