/*
 * Checks, under Robolectric, that a horizontal drag on a preview page whose image file cannot be
 * read leaves the pager's paging switched on. Two entries that point at a missing cache file are
 * passed in the intent extra the select screen uses. The activity is then set up and idled, and a
 * hand-built down, move, move, up sequence is sent straight to the first page's ImageView.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.ImageSelectBean;
import app.com.kk_patient.view.BigImagePager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static app.com.kk_patient.ScreenTestFlow.idle;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Test
    public void draggingAPageWhoseImageDidNotLoadLeavesPagingOn() {
        Application app = RuntimeEnvironment.getApplication();
        ImageSelectBean missing = new ImageSelectBean();
        missing.setUrl(new File(app.getCacheDir(), "gone.jpg").getPath());   // 读不到：没有图
        ArrayList<ImageSelectBean> images = new ArrayList<>();
        images.add(missing);
        // The same bean is added twice, so the list the activity receives has two entries.
        images.add(missing);
        // 如 ImageSelectActivity 的“预览”
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(app, ImagePreviewActivity.class).putParcelableArrayListExtra("selectImages", images)).setup().get();
        idle();
        BigImagePager pager = preview.findViewById(R.id.image_view_pager);
        ImageView page = (ImageView) pager.getChildAt(0);
        // A null drawable shows the load really failed before the drag starts, so the test covers
        // the no-image case and not a loaded one.
        assertNull(page.getDrawable());
        long t = SystemClock.uptimeMillis();
        // The finger moves left 100 px per event with y fixed, from x=300 to x=100, which makes a
        // plain 200 px horizontal swipe.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue(pager.pagingEnabled);   // 没有可拖的图，这一拖留给翻页
    }
}
