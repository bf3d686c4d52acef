/*
 * Viewer page for a single image inside ImageActivity. The arguments give the URL and size, Glide
 * loads the picture, and touch handling pans, pinch-zooms between 1x and 8x, or closes the preview
 * on a single tap. All transforms build up in one Matrix field that the scale handler,
 * centerImage, getImageBounds and clampTranslation share. The ImageView shows that matrix in
 * MATRIX scale mode. During a pan, clampTranslation keeps the image edges from pulling in past the
 * screen and tells the activity whether its pager may swipe; resetMatrix returns to identity and
 * FIT_CENTER.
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
import app.com.kk_patient.activity.ImageActivity;
import app.com.kk_patient.util.DensityUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class PhotoFragment extends Fragment {
    private ImageView imageView;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    /**
     * Multiplied with imageWidth and imageHeight in clampTranslation to give the image's displayed
     * size at matrix scale 1.
     */
    private float animationScale;
    private Matrix matrix;
    private ImageActivity activity;
    private String relaId;

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ImageActivity, or this cast throws ClassCastException.
        activity = (ImageActivity) getActivity();
        // getArguments must have been set with the keys url, width, height, animationScale and
        // relaId; a missing bundle makes the next line throw.
        Bundle bundle = getArguments();
        imageUrl = bundle.getString("url");
        imageWidth = bundle.getInt("width");
        imageHeight = bundle.getInt("height");
        animationScale = bundle.getFloat("animationScale");
        relaId = bundle.getString("relaId");
        matrix = new Matrix();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_big_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.image_scale);
        // No disk cache is used, the image is resized to the screen size, and the same drawable is
        // shown while loading and on failure.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(DensityUtil.getScreenWidth(getActivity()), DensityUtil.getScreenHeight(getActivity()))
                .placeholder(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                .error(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));

        Glide.with(this)
                .load(imageUrl)
                .apply(options)
                .into(imageView);
        attachGestures(imageView);
    }

    public void resetMatrix() {
        matrix = new Matrix();
        imageView.setImageMatrix(matrix);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void attachGestures(final ImageView view) {
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                activity.closePreview();
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                view.setImageMatrix(clampTranslation(matrix, distanceX, distanceY));
                return false;
            }

            // Returning true on down lets the detector keep tracking the gesture, so scroll and
            // tap callbacks follow.
            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            public void onShowPress(MotionEvent e) {
            }
        });

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = detector.getScaleFactor();
                float currentScale = getCurrentScale();
                if (view.getDrawable() == null) {
                    return true;
                }
                // Zooming in is allowed only below 8x and zooming out only above 1x; otherwise the
                // event is swallowed with no change.
                if ((currentScale < 8f && newScale > 1f) || (currentScale > 1f && newScale < 1f)) {
                    // Doubles the detector's change so pinching feels faster: a factor of 1.1
                    // becomes 1.2, and 0.9 becomes 0.8.
                    if (newScale > 1f) newScale = (newScale - 1) * 2 + 1;
                    else if (newScale < 1f) newScale = 1 - (1 - newScale) * 2;
                    // Clamps the result to the 1x–8x range. For example, at 7x a factor of 1.2
                    // would give 8.4, so it becomes 8/7 ≈ 1.143; at 1.1x a factor of 0.8 becomes
                    // 1/1.1 ≈ 0.909.
                    if (currentScale * newScale < 1f) newScale = 1f / currentScale;
                    if (currentScale * newScale > 8f) newScale = 8f / currentScale;

                    matrix.postScale(newScale, newScale, detector.getFocusX(), detector.getFocusY());
                    centerImage(view);

                    // The scale type switches to MATRIX only here, so the view stays FIT_CENTER
                    // until the first real zoom.
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    view.setImageMatrix(matrix);

                    return true;
                }
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is consumed. The scale detector sees an event only when the gesture
                // detector returns false for it.
                if (gestureDetector.onTouchEvent(event)) return true;
                else if (scaleDetector.onTouchEvent(event)) return true;
                return true;
            }
        });
    }

    /**
     * Reads only the X scale; postScale always gets equal X and Y factors here, so both stay the
     * same.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Shifts the image by the same matrix so that it stays inside the view, using the view's
     * measured size.
     */
    private void centerImage(ImageView view) {
        RectF rect = getImageBounds(view);
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        float deltaX = 0f;
        float deltaY = 0f;
        // When the image is at least as wide as the view, an edge gap is closed. For example, with
        // left 50 and right 1250 in a 1080 view, deltaX is -50.
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) deltaX = -rect.left;
            if (rect.right < viewWidth) deltaX = viewWidth - rect.right;

        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) deltaY = -rect.top;
            if (rect.bottom < viewHeight) deltaY = viewHeight - rect.bottom;
        }
        // When the image is narrower than the view, it is centered. For example, with left 100 and
        // right 700 in a 1080 view, deltaX is 540 - 700 + 300 = 140, so the image spans 240–840.
        if (rect.width() < viewWidth) {
            deltaX = viewWidth / 2f - rect.right;
            deltaX += rect.width() / 2f;
        }
        if (rect.height() < viewHeight) {
            deltaY = viewHeight / 2f - rect.bottom;
            deltaY += (rect.height() / 2f);
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Maps the drawable's intrinsic rectangle through the current matrix. With no drawable, it
     * returns an empty rectangle at the origin.
     */
    private RectF getImageBounds(ImageView view) {
        RectF rect = new RectF();
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * distanceX and distanceY are positive when the finger moves left or up. Paging is disabled
     * while the image can still pan horizontally and re-enabled when it cannot.
     */
    private Matrix clampTranslation(Matrix matrix, float deltaX, float deltaY) {
        float currentDiffX;
        float currentDiffY;
        float[] values = new float[9];
        matrix.getValues(values);
        // Paging is switched off before each scroll step; only the branches with no horizontal
        // room switch it back on.
        activity.setPagingEnabled(false);   //禁止ViewPager滑动
        // The image is moved right only while its left edge is off-screen (negative translation).
        // For example, with translation -30 and deltaX -50, the step is capped at -30, which
        // brings the translation to exactly 0.
        if (deltaX < 0 && values[Matrix.MTRANS_X] < 0) {
            // Sizes are checked against the screen, not the view. An image no wider than the
            // screen does not pan, and the pager takes over.
            if (imageWidth * animationScale * values[Matrix.MSCALE_X] > DensityUtil.getScreenWidth(activity)) {
                currentDiffX = -deltaX > -values[Matrix.MTRANS_X] ? values[Matrix.MTRANS_X] : deltaX;
            } else {
                currentDiffX = 0;
                activity.setPagingEnabled(true);  //开启ViewPager滑动
            }
        } else if (deltaX > 0 && values[Matrix.MTRANS_X] > -(imageWidth * animationScale * values[Matrix.MSCALE_X] - DensityUtil.getScreenWidth(activity))) {
            if (imageWidth * animationScale * values[Matrix.MSCALE_X] > DensityUtil.getScreenWidth(activity)) {
                // The room left is the displayed width minus the screen width plus the
                // translation. For example, with width 2000, screen 1080 and translation -800, the
                // room is 120, so a deltaX of 200 is cut to 120.
                currentDiffX = deltaX > imageWidth * animationScale * values[Matrix.MSCALE_X] - DensityUtil.getScreenWidth(activity) + values[Matrix.MTRANS_X] ?
                        imageWidth * animationScale * values[Matrix.MSCALE_X] - DensityUtil.getScreenWidth(activity) + values[Matrix.MTRANS_X] : deltaX;
            } else {
                currentDiffX = 0;
                activity.setPagingEnabled(true);
            }
        } else {
            currentDiffX = 0;
            activity.setPagingEnabled(true);
        }

        // The vertical axis uses the same clamping as the horizontal one but never changes paging.
        if (deltaY < 0 && values[Matrix.MTRANS_Y] < 0) {
            if (imageHeight * animationScale * values[Matrix.MSCALE_Y] > DensityUtil.getScreenHeight(activity)) {
                currentDiffY = -deltaY > -values[Matrix.MTRANS_Y] ? values[Matrix.MTRANS_Y] : deltaY;
            } else {
                currentDiffY = 0;
            }
        } else if (deltaY > 0 && values[Matrix.MTRANS_Y] > -(imageHeight * animationScale * values[Matrix.MSCALE_Y] - DensityUtil.getScreenHeight(activity))) {
            if (imageHeight * animationScale * values[Matrix.MSCALE_Y] > DensityUtil.getScreenHeight(activity)) {
                currentDiffY = deltaY > imageHeight * animationScale * values[Matrix.MSCALE_Y] - DensityUtil.getScreenHeight(activity) + values[Matrix.MTRANS_Y] ?
                        imageHeight * animationScale * values[Matrix.MSCALE_Y] - DensityUtil.getScreenHeight(activity) + values[Matrix.MTRANS_Y] : deltaY;
            } else {
                currentDiffY = 0;
            }
        } else {
            currentDiffY = 0;
        }

        // Distances are positive when the finger moves left or up, so negating them moves the
        // image with the finger. The field matrix is changed in place and returned.
        matrix.postTranslate(-currentDiffX, -currentDiffY);

        return matrix;
    }
}
