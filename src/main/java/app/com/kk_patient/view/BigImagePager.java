/*
 * A ViewPager whose swiping depends on the public pagingEnabled flag, which is checked on every
 * touch event.
 */
package app.com.kk_patient.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图浏览用的 ViewPager：图片放大拖动时由页面把 pagingEnabled 置为 false，暂停左右翻页
 */
public class BigImagePager extends ViewPager {

    /**
     * false 时不拦截也不处理触摸，触摸事件全部留给当前页的图片
     */
    public boolean pagingEnabled = true;

    public BigImagePager(Context context) {
        super(context);
    }

    public BigImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, super is never called, so the pager neither takes over the gesture
        // nor tracks a drag, and returning false leaves the events to the page.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
