package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import app.com.kk_patient.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.util.concurrent.TimeUnit;
import stubserver.StubServer;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchM21Test {
    @Test
    public void scratch() {
        StubServer.start();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AdviceTempViewActivity.class).putExtra("relaId", "r1");
        AdviceTempViewActivity a = Robolectric.buildActivity(AdviceTempViewActivity.class, i).setup().visible().get();
        Toolbar bar = a.findViewById(R.id.advice_view_toolbar);
        idle();
        for (int k = 0; k < 3; k++) {
            View item = find(bar);
            System.out.println("M21 item " + item + " menu size " + bar.getMenu().size() + " sub " + bar.getMenu().getItem(0).getSubMenu().size());
            item.performClick();
            idle();
            bar.dismissPopupMenus();
            idle();
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            idle();
            a.closeOptionsMenu();
            a.openOptionsMenu(); idle(); a.closeOptionsMenu();
            idle();
        }
        System.out.println("M21 end menu size " + bar.getMenu().size() + " sub " + bar.getMenu().getItem(0).getSubMenu().size());
    }
    private View find(View v) {
        if (v.getClass().getSimpleName().contains("ActionMenuItemView")) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = find(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    private void idle() { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); }
}
