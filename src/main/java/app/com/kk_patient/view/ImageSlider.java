/*
 * Shows pages from a supplied PagerAdapter in a full-size ViewPager, with a row of indicator dots
 * and a button laid over it near the bottom. Every constructor builds the pager and the button,
 * but the dots are built only when setAdapter runs. setAdapter also records the page count. Each
 * page change goes first to the optional OnPagerListener, then moves the selected dot, and shows
 * the button only on the last page. setAdapter therefore has to be called before any page change,
 * because the page handler reads indicatorLayout and pageCount.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.com.kk_patient.R;
import app.com.kk_patient.util.DensityUtil;

/**
 *
 * Classname         ImageSlider
 * Description       图片滑动View
 */

public class ImageSlider extends FrameLayout {
    private ViewPager viewPager;
    /**
     * Kept because setAdapter later needs a Context to build the indicator views.
     */
    private Context context;
    /**
     * Created by setAdapter, so it is null until then; setCurrentIndicator indexes its children by
     * page position.
     */
    private LinearLayout indicatorLayout;
    private Button button;
    /**
     * Page count read from the adapter in setAdapter; while it is 0 the last-page test compares
     * against -1, which no position matches.
     */
    private int pageCount;
    /**
     * Optional receiver of the pager's three events; each forwarding call checks it for null, so
     * it can be set or cleared at any time.
     */
    private OnPagerListener pagerListener;

    public ImageSlider(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Every constructor builds the pager and button. Every method below expects viewPager and
     * button to exist.
     */
    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * The pager is added before the button, and a FrameLayout draws later children on top, so the
     * button floats over the pages.
     */
    private void initViews(Context context){
        initPager(context);
        initButton(context);
    }

    public Button getButton(){
        return button;
    }


    private void initPager(Context context) {
        viewPager = new ViewPager(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(pagerListener != null){
                    pagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if(pagerListener != null){
                    pagerListener.onPageSelected(position);
                }
                // Runs after the listener has been told. For example, with pageCount 3, selecting
                // position 2 marks the third dot and shows the button, and moving back to 1 hides
                // it again.
                setCurrentIndicator(position);
                //若是最后一页，则把按钮显示出来
                if(position == (pageCount - 1)){
                    button.setVisibility(VISIBLE);
                }else{
                    button.setVisibility(GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(pagerListener != null){
                    pagerListener.onPageScrollStateChanged(state);
                }
            }
        });
        addView(viewPager);

    }

    /**
     * Starts hidden, centred 130dp above the bottom edge so it sits above the dots, which are 40dp
     * up, with 40dp of padding on each side.
     */
    private void initButton(Context context) {
        button = new Button(context);
        button.setBackgroundResource(R.drawable.shape_btn_bg);
        button.setPadding(DensityUtil.dip2px(context, 40), 0, DensityUtil.dip2px(context, 40), 0);
        button.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DensityUtil.dip2px(context, 130));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        button.setLayoutParams(params);
        button.setVisibility(GONE);
        addView(button);
    }

    /**
     * Builds count dots centred near the bottom and adds them last, so they draw above both the
     * pager and the button. Dot 0 starts selected because a ViewPager begins on page 0 and no
     * page-selected event comes for it.
     */
    private void initIndicator(Context context, int count) {
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.setMargins(0, 0, 0, DensityUtil.dip2px(context, 40));
        indicatorLayout.setLayoutParams(params);
        indicatorLayout.setGravity(Gravity.CENTER);
        for(int i = 0; i < count; i++){
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.setMargins(DensityUtil.dip2px(context, 4), 0, DensityUtil.dip2px(context, 4), 0);
            imageView.setLayoutParams(params1);
            if(i == 0){
                imageView.setBackgroundResource(R.drawable.shape_bg_indicator_start_select);
            }else{
                imageView. setBackgroundResource(R.drawable.shape_bg_indicator_start_nomal);
            }
            indicatorLayout.addView(imageView);
        }

        addView(indicatorLayout);

    }


    /**
     * The adapter's count is read once here, so pageCount and the number of dots match the adapter
     * as it is at this call.
     */
    public void setAdapter(PagerAdapter adapter){
        viewPager.setAdapter(adapter);
        pageCount = adapter.getCount();
        initIndicator(context, adapter.getCount());
        // No page-selected event comes for the first page, so a single page shows the button here.
        if(pageCount == 1){
            button.setVisibility(VISIBLE);
        }
    }

    /**
     * Starts the animation on the button whatever its current visibility is.
     */
    public void startButtonAnimation(Animation animation){
        button.startAnimation(animation);
    }

    /**
     * A page change made here raises onPageSelected just as a swipe does, so the dots and the
     * button update too.
     */
    public void setCurrentItem(int position){
        viewPager.setCurrentItem(position);
    }

    /**
     * Resets every dot to the normal background and then marks the one at position; position must
     * be below the dot count, and setAdapter must already have created the dots.
     */
    private void setCurrentIndicator(int position){
        for(int i = 0; i < indicatorLayout.getChildCount(); i++){
            ((ImageView)indicatorLayout.getChildAt(i)).setBackgroundResource(R.drawable.shape_bg_indicator_start_nomal);

        }
        ((ImageView)indicatorLayout.getChildAt(position)).setBackgroundResource(R.drawable.shape_bg_indicator_start_select);
    }

    public void setButtonText(String text){
        button.setText(text);
    }
    public void setButtonListener(OnClickListener listener){
        button.setOnClickListener(listener);
    }

    public void setOnPagerListener(OnPagerListener l){
        this.pagerListener = l;
    }

    /**
     * Mirrors the three ViewPager page-change callbacks, which are forwarded unchanged from the
     * internal pager.
     */
    public interface OnPagerListener{
        public void onPageSelected(int position);
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        public void onPageScrollStateChanged(int state);
    }
}
