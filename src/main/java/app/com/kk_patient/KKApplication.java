/*
 * Application subclass that sets up process-wide services in onCreate and keeps a stack of
 * activities whose last entry is the top one. Startup installs the crash handler, chat database,
 * message factory context, push client and alias, two notification channels, analytics and a
 * badge-refreshing lifecycle tracker. It also registers a permission-guarded receiver and starts
 * the X5 web core. When a "patientOffline" broadcast arrives, the receiver disconnects the chat
 * socket, unbinds the push account, clears the badge and two preference stores, and opens the
 * login screen in a fresh task. Both the crash handler and the receiver depend on the static
 * instance set here.
 */
package app.com.kk_patient;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.com.kk_patient.activity.LoginNewActivity;
import app.com.kk_patient.service.PushService;
import app.com.kk_patient.util.BadgeUtil;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.PrefsWrapper;

import app.com.elvonia.alicloudpush.CloudPushManager;
import app.com.elvonia.alicloudpush.NotificationChannelHelper;

import com.alibaba.sdk.android.push.CommonCallback;
import com.elvonia.chat.smacklib.MessageFactory;
import com.elvonia.chat.smacklib.SocketManager;
import com.elvonia.chat.smacklib.storage.DbManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class KKApplication extends Application {
    public static KKApplication instance;
    private List<Activity> activities = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because MessageFactory.context on the next lines and LogoutReceiver both read
        // the static instance.
        instance = this;
        // Installed before the remaining setup, so an uncaught exception in any of the later init
        // calls reaches the handler.
        CrashHandler.getInstance().init(this);
        DbManager.init(this);
        MessageFactory.context = instance;
        CloudPushManager.getInstance().initPush(this, PushService.class);
        CloudPushManager.getInstance().setAlias("https://doctor-h5.example/");
        //初始化通知通道
        NotificationChannelHelper channelHelper = new NotificationChannelHelper(KKApplication.this);
        channelHelper.createNotificationChannel("1");
        channelHelper.createNotificationChannel("2");

        UMConfigure.init(instance, UMConfigure.DEVICE_TYPE_PHONE, null);
        registerActivityLifecycleCallbacks(new ActivityTracker());

        LogoutReceiver receiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("patientOffline");
        // With the permission argument, only broadcasts from senders that hold broadcastPermission
        // are delivered to this receiver.
        registerReceiver(receiver, filter, AppConfig.broadcastPermission, null);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5内核是否成功启用
                DebugLog.log("onViewInitFinished", isX5Core + "---");
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
        disableHiddenApiWarning();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * The caller must ensure the list is non-empty; on an empty list, size() - 1 is -1 and remove
     * throws IndexOutOfBoundsException.
     */
    public void removeLastActivity() {
        activities.remove(activities.size() - 1);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns null when no activity is tracked, so callers must check before using the result.
     */
    public Activity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1); // 获取栈顶 Activity
        }
        return null;
    }

    public int getActivityCount() {
        return activities.size();
    }

    /**
     * Finishes every tracked activity but leaves them in the list. Each entry is removed when its
     * activity is destroyed (removeActivity).
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only "patientOffline", so that is the only action expected
            // here.
            switch (action) {
                case "patientOffline": {
                    SocketManager.getInstance().disconnect();

                    // Unbinding is asynchronous; both outcomes are only logged, and the logout
                    // flow continues without waiting for it.
                    CloudPushManager.getInstance().unbindAccount(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            DebugLog.log("unbind success", s);
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            DebugLog.log("unbindAccount fail", errorCode);
                        }
                    });
                    //清除小红点
                    BadgeUtil.setBadgeNumber(KKApplication.instance, 0);
                    new PrefsWrapper("unreadMessages", Context.MODE_PRIVATE).clear();  //退出登录时删除未读消息

                    new PrefsWrapper("loginMessage", Context.MODE_PRIVATE).clear();
                    //登录失效：新任务打开登录页，替换原有页面
                    Intent login = new Intent(context, LoginNewActivity.class).setAction("reLogin");
                    // NEW_TASK is required because startActivity is called on the Application, not
                    // on an Activity; CLEAR_TASK drops the activities already in that task.
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(login);
                }
                break;
            }
        }
    }

    /**
     * Activity 暂停时刷新角标
     */
    class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            BadgeUtil.refreshBadge();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * 反射限制，取消反射警告
     */
    private void disableHiddenApiWarning() {
        // Each reflective step has its own try block, so a failure in the first one does not skip
        // the second.
        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // A null receiver works because currentActivityThread is static; it returns the
            // process's ActivityThread object.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting this flag to true makes the framework treat its hidden-API warning as
            // already shown for this process.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
