/*
 * Base for the app's screens: on creation it hides the title, asks for a light status bar, sets a
 * layout chosen from the subclass's simple name, adds itself to the application's activity list
 * and creates a Gson shared with subclasses. The Handler is built when the activity object is
 * created, so it belongs to the main thread; sendMessage lets any thread pass a string that
 * reaches the onMessage hook on that thread. The three init hooks are empty here and never called
 * by this class; each subclass decides whether to call them and in what order.
 */
package app.com.kk_patient.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.util.DebugLog;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    protected Context context = null;
    protected Gson gson;
    protected KKApplication application;

    /**
     * Overriding dispatchMessage skips the usual handleMessage and Runnable paths, so only
     * messages with what == 291 do anything and any Runnable posted here is not run.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 291) {
                String responseTxt = (String) msg.obj;
                onMessage(responseTxt);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        context = this;
        application = KKApplication.instance;

        String className = this.getClass().getName();

        // Layout is looked up by name: FooActivity -> activity_foo
        int lastIndex = className.lastIndexOf(".");
        if (lastIndex != -1) {
            className = className.substring(lastIndex + 1);
            // Only the first "Activity" is removed and no underscore is added between words:
            // "BindPhoneActivity" becomes "BindPhone", then "activity_BindPhone", then
            // "activity_bindphone".
            className = className.replaceFirst("Activity", "");
            className = "activity_" + className;
            className = className.toLowerCase(Locale.ROOT);
            int layoutId = getResources().getIdentifier(className, "layout", getPackageName());
            // getIdentifier returns 0 when no layout has that name; the screen then has no content
            // view unless the subclass sets one.
            if (layoutId != 0) {
                setContentView(layoutId);
            }
        }

        // Pairs with removeActivity in onDestroy.
        application.addActivity(this);
        gson = new Gson();
    }

    /**
     * 6.0 check PERMISSION
     *
     * @param permission permission name
     * @return granted 是否已授权
     */
    protected boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True only when the permission is granted.
            return !(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
        } else {
            // Before Android 6.0, permissions are granted at install time.
            return true;
        }
    }

    /**
     * 6.0 authorization permission 授权
     *
     * @param permission        permission names
     * @param permissionRequest requestCODE
     */
    protected void requestPermission(String[] permission, int permissionRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android 6.0 nothing is requested and no permission result callback arrives.
            requestPermissions(permission, permissionRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity itself: screens are not always destroyed in reverse order of
        // creation (a screen may start another and then finish).
        application.removeActivity(this);
        DebugLog.log("onDestroy size", application.getActivityCount() + "");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause, so each visible period is reported as one
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * Safe to call from a worker thread; 291 is the only what value the handler passes on to
     * onMessage.
     */
    protected void sendMessage(String result) {
        Message m = new Message();
        m.what = 291;
        m.obj = result;
        messageHandler.sendMessage(m);
    }

    protected void onMessage(String result) {

    }

    protected void initViews() {

    }

    protected void initData() {

    }

    protected void initListeners() {

    }
}
