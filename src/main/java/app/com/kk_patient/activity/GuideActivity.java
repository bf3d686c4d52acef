/*
 * Shows a first-run introduction as swipeable full-screen images, then hands control back to the
 * start screen. initViews fills the slider with one ImageView per drawable and labels its button.
 * initListeners makes that button record the first-use flag and reopen StartActivity. initViews
 * must run first, because the listener is attached to the slider it sets up.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.com.kk_patient.R;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.view.ImageSlider;

/**
 * 首次使用的引导页：滑动图片，最后一页的按钮记下 isFirstUse/isFirst，再回到启动页，由它检查新版本、自动登录或去登录
 */
public class GuideActivity extends BaseActivity {

    // 引导页图片
    private final int[] pages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private ImageSlider slider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        slider = findViewById(R.id.guide_slider);
        // Pages are created on demand and removed in destroyItem. isViewFromObject works because
        // instantiateItem returns the ImageView itself as the page key.
        slider.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(pages[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        slider.setButtonText("立即体验");
    }

    @Override
    protected void initListeners() {
        slider.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下次启动不再显示引导页
                new PrefsWrapper("isFirstUse", Activity.MODE_PRIVATE).putBoolean("isFirst", true);
                // The guide finishes itself so that pressing back on the start screen does not
                // return here.
                startActivity(new Intent(GuideActivity.this, StartActivity.class));
                finish();
            }
        });
    }
}
