/*
 * Handles a tapped push notification. The push SDK calls onSysNoticeOpened with the notice's extra
 * map, which is turned into a PushMessageO and routed by its type. If the app is in the foreground
 * with at least one activity open, routing stays in-process: it opens or switches the chat, or
 * broadcasts patientPushOpen. Otherwise StartActivity is launched with the same target in its
 * extras. The two static helpers inspect running processes to judge foreground state, and the
 * activity finishes itself after routing.
 */
package app.com.kk_patient.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import app.com.elvonia.alicloudpush.bean.PushMessageO;
import app.com.kk_patient.AppConfig;
import app.com.kk_patient.KKApplication;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

/**
 * 收到通知时，打开的Activity.
 */
public class PushPopupActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // The map makes a JSON round trip so Gson can fill PushMessageO. Keys are matched to its
        // fields by Gson's naming rules, and keys with no matching field are dropped.
        Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        PushMessageO push = gson.fromJson(new Gson().toJson(extraMap), PushMessageO.class);

        // Both conditions are needed: a foreground process with no counted activity is handled
        // like a cold start, through StartActivity.
        if (!isAppInBackground(KKApplication.instance) && KKApplication.instance.getActivityCount() > 0) {   // 应用在前台，且已打开应用
            // 聊天
            if (push.getType().equals("skipChat")) {
                openChatIfLoggedIn(PushPopupActivity.this, push.getPatientId());
            } else {
                // 发送广播
                Intent intentPush = new Intent();
                intentPush.setAction("patientPushOpen");
                // 与后台打开时相同的 "push" 目标
                intentPush.putExtra("push", "skipWork".equals(push.getType()) ? "work" : "skipDetail".equals(push.getType()) ? push.getParam() : null);
                sendBroadcast(intentPush);
            }
        } else {    // 应用在后台 或者 未打开应用
            // 通知栏
            Intent i = new Intent();
            // Named by string rather than by class, and flagged FLAG_ACTIVITY_NEW_TASK so it
            // starts in its own task.
            i.setClassName(this, "app.com.kk_patient.activity.StartActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction("patientPushOpen");

            // A type not listed here still launches StartActivity with the action, but with no
            // push extra.
            switch (push.getType()) {
                case "skipDetail":  // 详情
                    i.putExtra("push", push.getParam());
                    break;
                case "skipChat":    // 聊天
                    i.putExtra("push", "skipChat");
                    i.putExtra("targetId", push.getPatientId());
                    break;
                case "skipWork":    // 工作
                    i.putExtra("push", "work");
                    break;
            }

            // Set on every background launch, whatever the push type.
            AppConfig.loggedIn = true;
            startActivity(i);
        }
        // Reached on both branches, so this popup does not stay on screen after routing.
        finish();
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
    }

    // 判断应用是否在后台
    public static boolean isAppInBackground(Context context) {
        // Only the entry whose processName equals the package name decides the result; if no entry
        // matches, the method returns false, meaning not in the background.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    // 已登录时：聊天页不在前台则打开聊天页，并发送切换会话广播
    private void openChatIfLoggedIn(Context context, String targetId) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("loginMessage", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        // An empty or missing token counts as logged out, and nothing is opened or broadcast.
        if (TextUtils.isEmpty(token)) {     // 未登录
            return;
        }

        // The chat screen is started only when it is not already on top in the foreground. The
        // patientChange broadcast below is sent either way, so an already open chat can switch to
        // targetId.
        if (!isChatForeground(context)) {
            Intent i = new Intent();
            i.setClassName(context, "app.com.kk_patient.activity.ConversationActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("targetId", targetId);
            context.startActivity(i);
        }
        Intent intent = new Intent("patientChange");
        intent.putExtra("targetId", targetId);
        context.sendBroadcast(intent);
    }

    // 判断聊天页面是否在前台
    public static boolean isChatForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // True needs all three conditions: the app's own process is found, the tracked top
                // activity is a ConversationActivity, and that process's importance is foreground.
                if (KKApplication.instance.getTopActivity() != null && KKApplication.instance.getTopActivity() instanceof ConversationActivity) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
