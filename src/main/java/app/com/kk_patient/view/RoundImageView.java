/*
 * Draws an ImageView in one of three ways picked by currMode. Mode 3 paints a filled circle in
 * bgColor with text centred in it and skips the image. Mode 1 clips the image to the largest
 * centred circle. Any other value clips it to a rectangle with 6 dp corners. Each setter stores
 * its value and calls invalidate, so onDraw reads the fields on the next frame; the cover is only
 * drawn in the two clipped-image modes.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.com.kk_patient.util.DensityUtil;

/**
 * 圆形头像/圆角图片：
 * 模式 1 把图片裁成圆形；模式 3 不画图片，画一个背景色的圆并在中间写文字（没有头像时显示名字）；
 * 未设置模式时（聊天图片）画圆角图片。上传中可盖一层半透明遮罩。
 */
public class RoundImageView extends ImageView {

    private int currMode = 0;
    private String text;
    private int textColor = Color.WHITE;
    private int bgColor = Color.GRAY;
    private boolean isCovered;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath = new Path();
    private RectF rect = new RectF();
    private float corner;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        corner = DensityUtil.dip2px(context, 6);
    }

    /**
     * @param mode 1 图片，3 文字头像
     */
    public void setCurrMode(int mode) {
        this.currMode = mode;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /**
     * 文字头像的圆形背景色（不改变 View 本身的背景）
     */
    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the view's own background stays as it was; the colour is used
        // only for the mode 3 circle.
        this.bgColor = color;
        invalidate();
    }

    /**
     * 是否盖上半透明遮罩（图片上传中）
     */
    public void setIsCovered(boolean covered) {
        this.isCovered = covered;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Uses the shorter side so the circle fits inside the view; a 100×80 view gives radius 40.
        float radius = Math.min(w, h) / 2f;
        if (currMode == 3) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            canvas.drawCircle(w / 2f, h / 2f, radius, paint);
            if (text != null && text.length() > 0) {
                paint.setColor(textColor);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(radius * 0.8f);
                // 名字太长时缩小字号，保证文字在圆内
                float textWidth = paint.measureText(text);
                // Scales the size by the overflow ratio so the text width lands on 1.6 × radius;
                // e.g. radius 40 gives size 32, and if the text measures 96 (over the 64 limit),
                // the size becomes 32 × 64 / 96 ≈ 21.3.
                if (textWidth > radius * 1.6f) {
                    paint.setTextSize(paint.getTextSize() * radius * 1.6f / textWidth);
                }
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Ascent is negative, so subtracting half of ascent plus descent lowers the
                // baseline until the glyphs' vertical middle sits on the view centre.
                canvas.drawText(text, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2f, paint);
            }
            return;
        }
        // Clears the previous frame's shape; without it each draw would add another circle or
        // rounded rect to the same path.
        clipPath.reset();
        if (currMode == 1) {
            clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        } else {
            rect.set(0, 0, w, h);
            clipPath.addRoundRect(rect, corner, corner, Path.Direction.CW);
        }
        // The clip covers only the image and the cover; restore removes it so nothing drawn later
        // is cut to this shape.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (isCovered) {
            // Drawn inside the clip, so the half-transparent black layer has the same circle or
            // rounded shape as the image.
            canvas.drawColor(0x80000000);
        }
        canvas.restore();
    }
}
