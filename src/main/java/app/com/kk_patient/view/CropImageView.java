/*
 * Lets the user position an image under a fixed square frame and exports what lies inside it. All
 * placement lives in one Matrix: fitting, pinch scaling, dragging and rotation each compose onto
 * it with post operations. Both drawing (scale type MATRIX) and crop read that same matrix.
 * onSizeChanged recomputes the frame from the view size, and the image is refitted to cover it
 * whenever the size or the drawable changes. onDraw darkens everything outside the frame and
 * outlines it.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪头像用的图片控件：中间是正方形裁剪框，单指拖动、双指缩放图片，
 * 可旋转 90 度，crop 输出裁剪框内的图片。
 */
public class CropImageView extends ImageView {

    /**
     * Never reset; every change composes onto the current state, so fitTo always works from the
     * image's present bounds.
     */
    private Matrix matrix = new Matrix();
    /**
     * 裁剪框，边长为控件短边的 80%，居中
     */
    private RectF frame = new RectF();
    private Paint maskPaint = new Paint();
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector scaleDetector;
    /**
     * Position of the dragging pointer at the previous event.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the gesture focus keeps the point between the fingers fixed on
                // screen.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用这里，那时字段还没初始化
        if (frame != null) {
            fillFrame();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 0.8f;
        // For example, a 1080x1920 view gives a side of 864 and a frame from (108, 528) to (972,
        // 1392).
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        fillFrame();
    }

    /**
     * 图片等比放大到刚好铺满裁剪框，居中
     */
    private void fillFrame() {
        fitTo(true);
    }

    /**
     * 缩小：整张图片等比缩到裁剪框内，居中
     */
    public void reduce() {
        fitTo(false);
    }

    private void fitTo(boolean cover) {
        Drawable d = getDrawable();
        // There is nothing to fit without a drawable that has a real size, or before onSizeChanged
        // has given the frame a width.
        if (d == null || frame.width() <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF bounds = currentBounds();
        // For example, an 800x800 frame and 1600x1200 image bounds give sx 0.5 and sy 0.667.
        // Covering takes 0.667 (1067x800); fitting takes 0.5 (800x600).
        float sx = frame.width() / bounds.width();
        float sy = frame.height() / bounds.height();
        float scale = cover ? Math.max(sx, sy) : Math.min(sx, sy);
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        // Scaling about the image centre leaves that centre in place, so this translation moves it
        // exactly onto the frame centre.
        matrix.postTranslate(frame.centerX() - bounds.centerX(), frame.centerY() - bounds.centerY());
        setImageMatrix(matrix);
    }

    /**
     * 当前矩阵下图片在控件中的区域
     */
    private RectF currentBounds() {
        Drawable d = getDrawable();
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect gives the axis-aligned box of the transformed image; with rotations in steps of
        // 90 degrees this box matches the image exactly.
        matrix.mapRect(bounds);
        return bounds;
    }

    public void rotateClockwise() {
        rotate(90);
    }

    public void rotateCounterClockwise() {
        rotate(-90);
    }

    private void rotate(float degrees) {
        // Rotating about the frame centre keeps the framed area centred; no refit follows.
        matrix.postRotate(degrees, frame.centerX(), frame.centerY());
        setImageMatrix(matrix);
    }

    /**
     * 输出裁剪框内的图片
     *
     * @param width  输出宽度
     * @param height 输出高度
     * @param isPng  true 为 PNG，false 为 JPEG（白底）
     */
    public byte[] crop(int width, int height, boolean isPng) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!isPng) {
            // JPEG has no alpha channel, so this white fill is what shows wherever the image does
            // not cover the frame.
            canvas.drawColor(Color.WHITE);
        }
        Drawable d = getDrawable();
        if (d != null && frame.width() > 0) {
            // Maps the frame onto the output bitmap: an 800 px frame drawn into 200 px scales by
            // 0.25. The view matrix then places the image as it appears on screen.
            canvas.scale(width / frame.width(), height / frame.height());
            canvas.translate(-frame.left, -frame.top);
            canvas.concat(matrix);
            d.draw(canvas);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
        // The pixels are already compressed into the stream, so the bitmap can be freed before
        // returning.
        bitmap.recycle();
        return os.toByteArray();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can follow a pinch across the whole gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 双指缩放时不拖动
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last position is updated even during a pinch, so dragging resumes without a
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一根手指后以剩下的手指为拖动起点
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 裁剪框外面盖半透明黑色
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        // The side strips cover only the frame's height because the top and bottom strips already
        // span the full width, so no area is darkened twice.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
