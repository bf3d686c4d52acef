/*
 * Combines a pager of full-size images with a horizontal thumbnail strip and replaceable header
 * and footer areas, all built from the recycler_pager layout. setImages builds one ImageView per
 * ImageSelectBean and loads it with Glide. It then installs both adapters and wires the listeners,
 * and most public methods need it to have run first. Paging updates the thumbnail selection,
 * scrolls the strip so the item is visible and calls the OnCheckListener; tapping a thumbnail
 * moves the pager. Pinch and drag gestures on every page edit one shared imageMatrix, which is
 * reset whenever a page is selected.
 */
package app.com.kk_patient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.com.kk_patient.R;
import app.com.kk_patient.adapter.BaseRecyclerAdapter;
import app.com.kk_patient.adapter.PhotoGridAdapter;
import app.com.kk_patient.adapter.ViewPagerAdapter;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.DensityUtil;
import app.com.kk_patient.util.SpacingDecoration;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname         RecyclerPager
 * Description       可进行缩小放大操作的图片选择列表
 */

public class RecyclerPager extends LinearLayout {
    private BigImagePager imagePager;                   //ViewPager，显示大图，支持缩放等操作
    private RecyclerView thumbRecycler;                 //缩略图列表
    private FrameLayout headerContainer;                //顶栏容器
    private FrameLayout footerContainer;                //底栏容器
    private LinearLayout allFooter;                     //底栏

    /**
     * Whether the header and footer are showing; onSingleTapUp passes it to toggleChrome, so each
     * tap flips them.
     */
    private boolean headerVisible = true;

    private List<ImageSelectBean> images;               //数据源
    private PhotoGridAdapter thumbAdapter;               //缩略图列表的适配器
    private ViewPagerAdapter pagerAdapter;              //ViewPager的适配器

    private Context context;
    /**
     * Same order as images, so one pager position indexes both lists.
     */
    private List<View> pageViews;                       //ViewPager的页面View集合
    private LayoutInflater inflater;
    private OnCheckListener checkListener;              //页面切换时的监听器
    private LinearLayoutManager thumbLayoutManager;     //缩略图列表的布局管理器

    /**
     * One matrix shared by every page's gestures. resetImage replaces it with identity on each
     * page change, so only the current page keeps its zoom and pan. Once the view uses the MATRIX
     * scale type, the matrix's scale is relative to the drawable's own size.
     */
    private Matrix imageMatrix;                         //对图片进行缩放等操作用的Matrix




    public RecyclerPager(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public RecyclerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public RecyclerPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    /**
     * Inflates the layout into this view itself and makes the thumbnail strip a horizontal list,
     * with a spacing decoration built from 5dp and 8dp values.
     */
    private void initView(){
        View view = inflater.inflate(R.layout.recycler_pager, this);
        imagePager = (BigImagePager) view.findViewById(R.id.image_view_pager);
        thumbRecycler = (RecyclerView) view.findViewById(R.id.image_view_recycler);
        headerContainer = (FrameLayout) view.findViewById(R.id.recycler_pager_header);
        footerContainer = (FrameLayout) view.findViewById(R.id.recycler_pager_footer);
        allFooter = (LinearLayout) view.findViewById(R.id.all_footer);
        thumbLayoutManager = new LinearLayoutManager(context);
        thumbLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbRecycler.setLayoutManager(thumbLayoutManager);
        thumbRecycler.addItemDecoration(new SpacingDecoration(context, DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 8)));
        imageMatrix = new Matrix();
    }

    /**
     * 设置大图和缩略图资源，顺带把ViewPager、缩略图列表设上适配器
     * @param images
     */
    public void setImages(List<ImageSelectBean> images){
        // loadImages must come first, because bindListeners attaches to thumbAdapter, which
        // loadImages creates.
        this.images = images;
        loadImages();
        bindListeners();
    }

    /**
     * Glide fetches each URL asynchronously, so a page's drawable can still be null while gestures
     * arrive; the gesture code checks for that.
     */
    private void loadImages(){
        pageViews = new ArrayList<>();
        for(int i = 0; i < images.size(); i++){
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            bindGestures(imageView);
            Glide.with(context).load(images.get(i).getUrl()).into(imageView);
            pageViews.add(imageView);
        }
        pagerAdapter = new ViewPagerAdapter(pageViews);
        thumbAdapter = new PhotoGridAdapter(context, images);
        imagePager.setAdapter(pagerAdapter);
        thumbRecycler.setAdapter(thumbAdapter);
    }

    private void bindListeners(){
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //ViewPager切换页面之后，把当前页面的Matrix恢复原状
                resetImage((ImageView) pageViews.get(position));
                // The strip's selection follows the pager before the listener runs, so the
                // listener sees the new position.
                thumbAdapter.setSelectedPosition(position);
                // checkListener is called without a null check, so setOnCheckListener must be called
                // before any page change.
                checkListener.onChanged();
                //判断选择的位置的ImageView是否看得见，若看不见，则需要滑动缩略图的列表，使该位置可见
                if((getVisibleItem()[0] > position) || (getVisibleItem()[1] < position)){
                    // The layout manager returns -1 for both ends when nothing is laid out; the
                    // second test is then true for any position, so the strip scrolls.
                    thumbRecycler.scrollToPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        thumbAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Marked here as well; the pager's onPageSelected marks the same position again
                // when the page actually changes.
                thumbAdapter.setSelectedPosition(position);
                imagePager.setCurrentItem(position);
            }
        });
    }

    /**
     * 设置当前选择项的选中状态
     * @param isChecked
     */
    public void setIsChecked(boolean isChecked){
        // Picks the adapter's item by the pager's current index, so it acts on the page now shown.
        thumbAdapter.getItemAt(imagePager.getCurrentItem()).setSelected(isChecked);
    }
    public void setOnCheckListener(OnCheckListener listener){
        this.checkListener = listener;
    }

    public ImageSelectBean getCurrentItem(){
        return images.get(imagePager.getCurrentItem());
    }
    /**
     * Counts by a linear scan of the selected flags in images; getSelectImages returns the same
     * items in list order.
     */
    public int getSelectCount(){
        int count = 0;
        for(int i = 0; i < images.size(); i++){
            if(images.get(i).isSelected()){
                count++;
            }
        }
        return count;
    }
    public List<ImageSelectBean> getSelectImages(){
        List<ImageSelectBean> selectImages = new ArrayList<>();
        for(int i = 0; i < images.size(); i++){
            if(images.get(i).isSelected()){
                selectImages.add(images.get(i));
            }
        }
        return selectImages;
    }

    public void notifyDataChanged(){
        thumbAdapter.notifyDataSetChanged();
    }

    public int getCount(){
        return images.size();
    }


    /**
     * Returns the first and last visible adapter positions of the strip, as {first, last}.
     */
    private int[] getVisibleItem(){
        return new int[]{thumbLayoutManager.findFirstVisibleItemPosition(), thumbLayoutManager.findLastVisibleItemPosition()};
    }

    /**
     * The container is cleared first, so each call leaves exactly one header view.
     */
    public void setHeaderView(View headerView){
        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
    }

    public void setFooterView(View footer){
        footerContainer.removeAllViews();
        footerContainer.addView(footer);
    }

    /**
     * isOpen true hides the header and the whole footer, and false shows them; headerVisible ends
     * as the opposite of isOpen. For example, a tap while headerVisible is true hides both and
     * stores false.
     */
    public void toggleChrome(boolean isOpen){
        if(isOpen){
            headerContainer.setVisibility(GONE);
            allFooter.setVisibility(GONE);
        }else{
            headerContainer.setVisibility(VISIBLE);
            allFooter.setVisibility(VISIBLE);
        }
        headerVisible = !isOpen;
    }

    /**
     * 监听事件，如双指滑动图片缩放，单击时顶栏和底栏消失或出现
     * @param imageView
     */
    private void bindGestures(final ImageView imageView){
        // Builds detectors for this one page; their callbacks act on the shared imageMatrix and on
        // this imageView.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown accepts the gesture, so the later scroll and tap
                // callbacks arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleChrome(headerVisible);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Each distance is the previous position minus the current one, so a finger moving
                // right gives a negative distanceX; constrainMatrix clamps the distances before
                // translating.
                imageView.setImageMatrix(constrainMatrix(imageView, distanceX, distanceY));
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }
        });

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // MSCALE_X here is the current zoom relative to the drawable's own size.
                float[] values = new float[9];
                imageMatrix.getValues(values);

                float scale = detector.getScaleFactor();
                float scwidth = values[Matrix.MSCALE_X];

                if(imageView.getDrawable() == null){
                    return true;
                }

                DebugLog.log("scaleFactor", scale + "-");
                // Zooming in is handled only below 8x and zooming out only above 0.5x. The
                // factor's distance from 1 is doubled, so 1.1 becomes 1.2 and 0.9 becomes 0.8. It
                // is then clamped so the new zoom stays within 1 to 8. For example, at 1.2x a
                // factor of 0.8 would give 0.96, so it becomes 1/1.2 and the zoom lands on 1.
                if((scwidth < 8 && scale > 1) || (scwidth > 0.5 && scale < 1)){
                    if(scale > 1){
                        scale = (scale - 1) * 2 + 1;
                    }else if(scale < 1){
                        scale = 1 - (1 - scale) * 2;
                    }
                    if(scwidth * scale < 1){
                        scale = 1 / scwidth;
                    }
                    if(scwidth * scale > 8){
                        scale = 8 / scwidth;
                    }

                    // Scales about the pinch focus point, and centerImage then shifts the result
                    // before it is applied. The scale type must be MATRIX for setImageMatrix to
                    // take effect.
                    imageMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());

                    //缩放过后，需要把图片尽量居中
                    centerImage(imageView);
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(imageMatrix);
                    float[] imgXY = new float[9];
                    imageMatrix.getValues(imgXY);

                    return true;
                }else{
                    return true;
                }
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });


        // Each touch goes first to the tap-and-drag detector, and to the scale detector only when
        // that one returns false. Returning true in all cases keeps the rest of the gesture coming
        // to this view.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureDetector.onTouchEvent(event)){
                    return true;
                }
                if(scaleDetector.onTouchEvent(event)){
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * 对图片缩放完毕之后进行居中操作
     * @param imageView 操作的ImageView
     */
    private void centerImage(ImageView imageView){
        // Computes one translation per axis. Where the image covers the view, it closes any gap at
        // either edge; where the image is smaller, it moves the image's centre to the view's
        // centre. For example, view width 1080 and bounds 100 to 500 give 540 - 500 + 200 = 240,
        // which moves the centre from 300 to 540.
        float postTranX = 0;
        float postTranY = 0;
        RectF imageBound = getImageBounds(imageView);
        int imageViewMeasuredWidth = imageView.getMeasuredWidth();
        int imageViewMeasuredHeight = imageView.getMeasuredHeight();
        if(imageBound.width() >= imageViewMeasuredWidth){
            postTranX = 0;
            if(imageBound.left > 0){
                postTranX = -imageBound.left;
            }
            if(imageBound.right < imageViewMeasuredWidth){
                postTranX = imageViewMeasuredWidth - imageBound.right;
            }
        }
        if(imageBound.height() >= imageViewMeasuredHeight){
            postTranY = 0;
            if(imageBound.top > 0){
                postTranY = -imageBound.top;
            }
            if(imageBound.bottom < imageViewMeasuredHeight){
                postTranY = imageViewMeasuredHeight - imageBound.bottom;
            }
        }
        if(imageBound.width() < imageViewMeasuredWidth){
            postTranX = imageViewMeasuredWidth / 2f - imageBound.right;
            postTranX = imageBound.width() / 2 + postTranX;
        }
        if(imageBound.height() < imageViewMeasuredHeight){
            postTranY = imageViewMeasuredHeight / 2.f - imageBound.bottom;
            postTranY = imageBound.height() / 2 + postTranY;
        }

        imageMatrix.postTranslate(postTranX, postTranY);
    }

    /**
     * 获得Matrix作用后的图片显示在控件中的范围
     * @param imageView
     * @return
     */
    private RectF getImageBounds(ImageView imageView){
        // Maps the drawable's intrinsic rectangle through imageMatrix; with no drawable it returns
        // an empty rectangle at 0,0.
        RectF bound = new RectF();
        Drawable d = imageView.getDrawable();
        if(d != null){
            bound.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(bound);
        }
        return bound;
    }

    /**
     * 滑动图片
     * @param imageView
     * @param distanceX
     * @param distanceY
     * @return
     */
    private Matrix constrainMatrix(ImageView imageView, float distanceX, float distanceY){
        // Clamps a drag so that a zoomed image does not move past its edges. Most limits use the
        // screen size, and one test uses the view height. It sets imagePager.pagingEnabled to
        // false, and back to true in the branches where horizontal movement is zeroed.
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // An image not loaded yet (or failed) has no drawable and counts as 0x0: nothing to pan.
        Drawable drawable = imageView.getDrawable();
        int imgWidth = drawable == null ? 0 : drawable.getBounds().width();
        int imgHeight = drawable == null ? 0 : drawable.getBounds().height();



        int height = imageView.getMeasuredHeight();


        imagePager.pagingEnabled = false;

        if ((distanceX < 0 && values[Matrix.MTRANS_X] < 0
                && imgWidth * 1.0f * values[Matrix.MSCALE_X] > DensityUtil.getScreenWidth((Activity) context))) {
            // Moving right while the left edge is off-screen, the move is cut to the remaining
            // overflow. For example, translation -30 and distance -50 become -30, which brings the
            // left edge to 0.
            if (-distanceX > -values[Matrix.MTRANS_X]) distanceX = values[Matrix.MTRANS_X];
        } else if (distanceX > 0) {
            // Moving left is allowed while the right edge is past the screen and the image is
            // wider than it, limited to the overflow that remains. For example, scaled width 1500,
            // screen 1080 and translation -300 leave 120, so a distance of 200 becomes 120.
            if (values[Matrix.MTRANS_X] > -(imgWidth * 1.0f * values[Matrix.MSCALE_X] - DensityUtil.getScreenWidth((Activity) context))
                    && imgWidth * 1.0f * values[Matrix.MSCALE_X] > DensityUtil.getScreenWidth((Activity) context)) {
                if (distanceX > imgWidth * values[Matrix.MSCALE_X] - DensityUtil.getScreenWidth((Activity) context) + values[Matrix.MTRANS_X]) {
                    distanceX = imgWidth * 1.0f * values[Matrix.MSCALE_X] - DensityUtil.getScreenWidth((Activity) context) + values[Matrix.MTRANS_X];
                }
            } else {
                // Otherwise no horizontal move is made.
                imagePager.pagingEnabled = true;
                distanceX = 0;
            }
        }else{
            imagePager.pagingEnabled = true;
            distanceX = 0;
        }

        // The vertical limits mirror the horizontal ones, except that the finger-down case tests
        // against the view height and the gap between the screen and view heights.
        if ((distanceY < 0 && values[Matrix.MTRANS_Y] < DensityUtil.getScreenHeight((Activity) context) - height
                && imgHeight * 1.0f * values[Matrix.MSCALE_Y] > height)) {
            if (-distanceY > -values[Matrix.MTRANS_Y]) distanceY = values[Matrix.MTRANS_Y];

        } else if (distanceY > 0) {
            if (values[Matrix.MTRANS_Y] > -(imgHeight * 1.0f * values[Matrix.MSCALE_Y] - DensityUtil.getScreenHeight((Activity) context))
                    && imgHeight * 1.0f * values[Matrix.MSCALE_Y] > DensityUtil.getScreenHeight((Activity) context)) {
                if (distanceY > imgHeight * 1.0f * values[Matrix.MSCALE_Y] - DensityUtil.getScreenHeight((Activity) context) + values[Matrix.MTRANS_Y]) {
                    distanceY = imgHeight * values[Matrix.MSCALE_Y] - DensityUtil.getScreenHeight((Activity) context) + values[Matrix.MTRANS_Y];
                }
            } else {
                distanceY = 0;
            }
        }else{
            distanceY = 0;
        }
        // Negated because the gesture distances point opposite to the finger's motion.
        imageMatrix.postTranslate(-distanceX, -distanceY);
        return imageMatrix;
    }

    /**
     * 把图片恢复原状
     * @param image
     */
    public void resetImage(ImageView image){
        // Installs a fresh identity matrix and returns the scale type to FIT_CENTER, so the image
        // shows fitted again. The next pinch switches to MATRIX starting from identity, which is
        // the drawable's own size.
        imageMatrix = new Matrix();
        image.setImageMatrix(imageMatrix);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }





    /**
     * 页面切换时的回调
     */
    public interface OnCheckListener{
        /**
         * Called after every page selection, with no position; the receiver can read
         * getCurrentItem.
         */
        public void onChanged();
    }

}
