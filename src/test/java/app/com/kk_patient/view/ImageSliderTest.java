/*
 * Robolectric tests that ImageSlider, whether built from code or through the attribute-set
 * constructor, shows its button once the last page is current. The helper adapter supplies blank
 * pages, so only the slider's page tracking is exercised.
 */
package app.com.kk_patient.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageSliderTest {

    /** count 页空白页，如 GuideActivity 的适配器 */
    private static PagerAdapter pages(final int count) {
        // Each page view is its own key object, so isViewFromObject is an identity check and
        // destroyItem removes exactly the view that instantiateItem added.
        return new PagerAdapter() {
            @Override public int getCount() { return count; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        };
    }

    @Test
    public void sliderMadeInCodeShowsTheButtonOnItsLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSlider slider = new ImageSlider(activity);
        slider.setAdapter(pages(3));
        // Index 2 is the last of three pages, and moving there is what should reveal the button.
        slider.setCurrentItem(2);
        assertEquals(View.VISIBLE, slider.getButton().getVisibility());
    }

    @Test
    public void singlePageShowsTheButtonAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSlider slider = new ImageSlider(activity, null);   // 如布局里的 guide_slider
        // With one page, page 0 is already the last, so the button must be visible without any
        // page change.
        slider.setAdapter(pages(1));
        assertEquals(View.VISIBLE, slider.getButton().getVisibility());
    }
}
