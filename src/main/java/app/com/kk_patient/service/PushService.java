/*
 * Routes both Aliyun push kinds into one local notification path. A notification arrives with its
 * extras as a map. A pass-through message carries PushMessage JSON, which onMessage flattens into
 * the same string map. Both call showNotification, with channel "1" or "2". showNotification packs
 * the title, summary and extras JSON into an intent for PushPopupActivity, posts the notification,
 * broadcasts patientPush and then updates the badge. The other callbacks only log.
 */
package app.com.kk_patient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import app.com.elvonia.alicloudpush.bean.PushMessage;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.PushPopupActivity;
import app.com.kk_patient.util.BadgeUtil;
import app.com.kk_patient.util.DebugLog;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 阿里云推送的消息服务：收到通知（通道"1"）或透传消息（通道"2"）时显示通知，通知工作台刷新并更新角标
 */
public class PushService extends AliyunMessageIntentService {

    private Gson gson = new Gson();

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        showNotification(context, "1", title, summary, extraMap);
    }

    /**
     * 透传消息的内容为 PushMessage 的 JSON，点击后与通知一样交给 PushPopupActivity
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // param is serialized back to JSON so the extras map stays string-to-string and
        // PushPopupActivity gets the same shape from both paths.
        PushMessage push = gson.fromJson(cPushMessage.getContent(), PushMessage.class);
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("type", push.getType());
        extraMap.put("patientId", push.getPatientId());
        extraMap.put("param", gson.toJson(push.getParam()));
        // A pass-through message has no summary, so the text line is empty.
        showNotification(context, "2", cPushMessage.getTitle(), "", extraMap);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        DebugLog.log("onNotificationOpened", title + "---" + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        DebugLog.log("onNotificationClickedWithNoAction", title + "---" + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        DebugLog.log("onNotificationRemoved", messageId);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        DebugLog.log("onNotificationReceivedInApp", title + "---" + summary);
    }

    private void showNotification(Context context, String channelId, String title, String summary, Map<String, String> extraMap) {
        Intent open = new Intent(context, PushPopupActivity.class);
        open.putExtra("title", title);
        open.putExtra("summary", summary);
        open.putExtra("extraMap", gson.toJson(extraMap));
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the newest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 2 means a new push replaces the notification still shown instead of adding
        // another.
        manager.notify(2, notification);
        // 工作台刷新
        context.sendBroadcast(new Intent("patientPush"));
        // 重新获取角标数并更新通知
        BadgeUtil.updateNotificationBadge(manager, notification);
    }
}
