/*
 * Static helpers that read display sizes and platform dimension resources and convert dp and sp to
 * pixels. None keep state; getKeyboardHeight only reads a value that other code saves.
 */
package app.com.kk_patient.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * 屏幕尺寸、状态栏/导航栏高度与单位换算工具
 */
public class DensityUtil {

    /**
     * 屏幕宽度（像素，不含导航栏）
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the app's usable display area, so the navigation bar is not included.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 屏幕高度（像素，包含导航栏）
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, unlike getAvailableHeight.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 可用高度（像素，不含导航栏）
     */
    public static int getAvailableHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 状态栏高度，取系统资源 status_bar_height，取不到时用窗口可见区域的顶部
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such resource, which triggers the
        // fallback.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * 虚拟按键高度 = 屏幕真实高度 - 可用高度
     */
    public static int getVirtualBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        display.getRealSize(real);
        Point size = new Point();
        display.getSize(size);
        // For example, a real height of 2340 and a usable height of 2214 give 126; the result is 0
        // when the usable area is the whole display.
        return real.y - size.y;
    }

    /**
     * 导航栏高度，只有存在导航栏时才不为0
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (!hasNavigationBar(activity)) {
            return 0;
        }
        return getSystemNavigationBarHeight(activity);
    }

    /**
     * 系统资源里的导航栏高度 navigation_bar_height
     */
    public static int getSystemNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 是否有导航栏：系统配置 config_showNavigationBar，否则看有没有实体菜单键和返回键
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // config_showNavigationBar is a platform resource; when it is absent, the check falls back
        // to the hardware keys.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A device with neither a permanent menu key nor a back key is taken to have an on-screen
        // bar.
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * 软键盘高度，由 ChatInputPanel 测量后保存，未保存时为 654
     */
    public static int getKeyboardHeight(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("EmotionKeyboard", 0);
        // Reads the EmotionKeyboard prefs that the measuring code writes; until a height has been
        // saved, the fixed default is returned.
        return prefs.getInt("SoftKeyboardHeight", 654);
    }

    /**
     * dpToPx and dp2px are plain aliases of dip2px.
     */
    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5 =
        // 28.0, which gives 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static float sp2px(Context context, float sp) {
        // Uses the scaled density from the display metrics, so the result follows the user's font
        // size and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
