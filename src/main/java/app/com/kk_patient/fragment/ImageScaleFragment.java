/*
 * Shows one image, loaded with Glide from the URL given to newInstance, and lets the user
 * pinch-zoom and drag it inside an ImageWebActivity. Touches on the image go to a
 * GestureDetectorCompat, and to a ScaleGestureDetector when the first reports them unhandled.
 * Pinches scale the shared matrix between 1x and 8x, then centre it or align its edges. Scrolls
 * shift the same matrix through clampTranslation, which also switches the activity's swipe flag. A
 * single tap is forwarded to the OnTapListener, and resetMatrix returns the view to FIT_CENTER.
 */
package app.com.kk_patient.fragment;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.com.kk_patient.R;
import app.com.kk_patient.activity.ImageWebActivity;
import app.com.kk_patient.util.DensityUtil;
import com.bumptech.glide.request.RequestOptions;

public class ImageScaleFragment extends Fragment {

    private ImageView imageView;
    private ImageWebActivity activity;
    private String imageUrl;
    /**
     * The one transform both gesture paths edit. It starts as identity, so getCurrentScale reads 1
     * until the first pinch.
     */
    private Matrix matrix;
    private OnTapListener tapListener;

    public static ImageScaleFragment newInstance(String url) {
        ImageScaleFragment f = new ImageScaleFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is an ImageWebActivity; any other host makes this cast throw.
        activity = (ImageWebActivity) getActivity();
        // A fragment created without newInstance has no arguments and fails here.
        imageUrl=getArguments().getString("url");

        matrix = new Matrix();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_image_scale, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.scale_image);

        // The same load-fail icon serves as placeholder and error image, so a failed load looks
        // like one still loading.
        RequestOptions options = new RequestOptions()
                .error(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                .placeholder(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));

        com.bumptech.glide.Glide.with(this).load(imageUrl)
                .apply(options)
                .into(imageView);
        attachGestures(imageView);
    }

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface OnTapListener {

        void onTap();
    }

    public void resetMatrix() {

        matrix = new Matrix();
        // Only valid after onViewCreated has set imageView. FIT_CENTER ignores the matrix until
        // the next pinch switches back to MATRIX.
        imageView.setImageMatrix(matrix);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }


    private void attachGestures(final ImageView target) {

        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Reporting the down as handled keeps it from being passed on to the scale
                // detector in onTouch.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                // Returning false lets this event fall through to the scale detector as well.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // The scroll distances are previous minus current position, so a positive
                // distanceX means the finger moved left.
                target.setImageMatrix(clampTranslation(matrix, distanceX, distanceY));
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return false;
            }
        });

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float currentScale = getCurrentScale();

                if (target.getDrawable() == null) {
                    return true;
                }

                // Zooming in is acted on only below 8x and zooming out only above 1x; other events
                // are still reported handled.
                if ((currentScale < 8 && scaleFactor > 1f) || (currentScale > 1f && scaleFactor < 1f)) {
                    if (scaleFactor > 1.0f) {
                        // Doubles the step, so 1.05 becomes 1.1 and 0.95 becomes 0.9.
                        scaleFactor = 1 + (scaleFactor - 1) * 2;
                    } else if (scaleFactor < 1.0f) {
                        scaleFactor = 1f - (1 - scaleFactor) * 2;
                    }

                    // Keeps the result within 1..8. At 7.5x a doubled factor of 1.2 would give 9,
                    // so it becomes 8/7.5, about 1.067. A shrink doubled to zero or below is also
                    // caught here.
                    if (currentScale * scaleFactor < 1) {
                        scaleFactor = 1 / currentScale;
                    }

                    if (currentScale * scaleFactor > 8) {
                        scaleFactor = 8 / currentScale;
                    }

                    // Scaling about the focus keeps the point between the fingers in place before
                    // centerImage adjusts the edges.
                    matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                    centerImage(target);

                    // Without MATRIX the view keeps fitting the image and ignores the matrix.
                    target.setScaleType(ImageView.ScaleType.MATRIX);
                    target.setImageMatrix(matrix);
                    return true;

                }

                // Reporting handled even when nothing changed makes ScaleGestureDetector measure
                // the next factor from the current span instead of accumulating.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The scale detector sees only events the gesture detector left unhandled. Every
                // touch is consumed either way, so the view receives the whole gesture.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if (scaleGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return true;
            }
        });
    }

    private float getCurrentScale() {

        float[] values = new float[9];
        matrix.getValues(values);
        // X scale alone suffices because every pinch scales x and y by the same factor.
        return values[Matrix.MSCALE_X];
    }

    /**
     * An axis at least as large as the view is pulled until no gap shows at its edges, and the
     * right or bottom rule wins if both apply. A smaller axis is centred: for a 1000-wide view and
     * bounds 100..700, deltaX = 500 - 700 + 300 = 100. Only the matrix changes; the caller applies
     * it.
     */
    private void centerImage(ImageView target) {

        RectF rectF = getImageBounds(target);
        float deltaX = 0;
        float deltaY = 0;
        int viewWidth = target.getMeasuredWidth();
        int viewHeight = target.getMeasuredHeight();
        // 若图片宽>控件，则边界对齐方式拖动;否则居中显示(垂直居中)
        if (rectF.width() >= viewWidth) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < viewWidth) {
                deltaX = viewWidth - rectF.right;
            }
        }

        if (rectF.height() >= viewHeight) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }

            if (rectF.bottom < viewHeight) {
                deltaY = viewHeight - rectF.bottom;
            }

        }

        if (rectF.width() < viewWidth) {
            deltaX = viewWidth / 2f - rectF.right + rectF.width() / 2f;
        }

        if (rectF.height() < viewHeight) {
            deltaY = viewHeight / 2f - rectF.bottom + rectF.height() / 2f;
        }
        matrix.postTranslate(deltaX, deltaY);

    }


    /**
     * Maps the drawable's intrinsic rectangle through the matrix to get its position in the view;
     * with no drawable, an empty rectangle at the origin is returned.
     */
    private RectF getImageBounds(ImageView target) {

        RectF rectF = new RectF();
        Drawable d = target.getDrawable();
        if (d != null) {

            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Edits the given matrix in place and returns it. Horizontal limits use the screen width,
     * vertical ones the view height. Swipe is switched off first and switched back on only when no
     * horizontal move is possible.
     */
    private Matrix clampTranslation(Matrix matrix, float distanceX, float distanceY) {
        float[] value = new float[9];
        matrix.getValues(value);

        Drawable drawable = imageView.getDrawable();
        if (drawable == null)
            return matrix;

        // 图片宽度
        int originalWidth = drawable.getBounds().width();
        int originalHeight = drawable.getBounds().height();
        int viewHeight = imageView.getMeasuredHeight();

        activity.setSwipeEnabled(false);
        // Moving right needs the left edge off-screen and a scaled width above the screen width. A
        // step larger than the hidden part is cut to it: transX -50 and distanceX -80 give -50, so
        // the left edge lands at 0.
        if (distanceX < 0 && value[Matrix.MTRANS_X] < 0 && originalWidth * 1.0f * value[Matrix.MSCALE_X] > DensityUtil.getScreenWidth(activity)) {
            // Left
            if (Math.abs(distanceX) > -value[Matrix.MTRANS_X]) {
                distanceX = value[Matrix.MTRANS_X];
            }
        } else if (distanceX > 0) {
            // Right

            if (value[Matrix.MTRANS_X] > -(originalWidth * 1.0f * value[Matrix.MSCALE_X] - DensityUtil.getScreenWidth(activity))
                    && originalWidth * 1.0f * value[Matrix.MSCALE_X] > DensityUtil.getScreenWidth(activity)) {
                // The hidden part on the right is scaledWidth - screenWidth + transX. With 1500,
                // 1000 and -300 it is 200, so a 250 step is cut to 200.
                if (distanceX > originalWidth * 1.0f * value[Matrix.MSCALE_X]
                        - DensityUtil.getScreenWidth(activity) + value[Matrix.MTRANS_X]) {
                    distanceX = originalWidth * 1.0f * value[Matrix.MSCALE_X]
                            - DensityUtil.getScreenWidth(activity) + value[Matrix.MTRANS_X];

                }
            } else {
                // At the right edge, or with an image no wider than the screen, the move is
                // dropped and swiping returns to the activity.
                activity.setSwipeEnabled(true);
                distanceX = 0;
            }
        } else {  //小于则不偏移
            activity.setSwipeEnabled(true);
            distanceX = 0;
        }

        // Moving down needs transY below screen height minus view height and a scaled height above
        // the view height; a larger step is cut so the top edge lands at 0.
        if (distanceY < 0 && value[Matrix.MTRANS_Y] < DensityUtil.getScreenHeight(activity) - viewHeight && originalHeight * 1.0f * value[Matrix.MSCALE_Y] > viewHeight) {
            // Top
            if (Math.abs(distanceY) > -value[Matrix.MTRANS_Y]) {
                distanceY = value[Matrix.MTRANS_Y];
            }
        } else if (distanceY > 0) {
            // Bottom
            if (value[Matrix.MTRANS_Y] > -(originalHeight * 1.0f * value[Matrix.MSCALE_Y] - viewHeight)
                    && originalHeight * 1.0f * value[Matrix.MSCALE_Y] > viewHeight) {
                if (distanceY > originalHeight * 1.0f * value[Matrix.MSCALE_Y]
                        - viewHeight + value[Matrix.MTRANS_Y]) {
                    distanceY = originalHeight * 1.0f * value[Matrix.MSCALE_Y]
                            - viewHeight + value[Matrix.MTRANS_Y];

                }
            } else {
                // The vertical checks never change the swipe flag.
                distanceY = 0;
            }
        } else {  //小于则不偏移
            distanceY = 0;
        }
        // Negated because the scroll distances run opposite to the image's motion.
        matrix.postTranslate(-distanceX, -distanceY);
        return matrix;
    }


}
