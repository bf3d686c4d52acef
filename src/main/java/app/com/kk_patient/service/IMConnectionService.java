/*
 * Keeps a chat socket open for the logged-in IM account and turns each incoming frame into an app
 * broadcast. onStartCommand stores the account and asks SocketManager to connect, passing a
 * listener that feeds handleFrame. handleFrame dispatches on the frame type. For a new message it
 * first bumps a per-sender unread counter. userAccount is shared between the start command and
 * countUnread, which uses it to skip the user's own messages.
 */
package app.com.kk_patient.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import app.com.kk_patient.activity.ConversationActivity;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.PrefsWrapper;

import com.elvonia.chat.smacklib.SocketManager;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 长连接服务：用登录得到的 IM 帐号连接聊天服务器，把收到的每一帧转成应用内广播
 */
public class IMConnectionService extends Service {

    private Gson gson = new Gson();
    private String userAccount;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent. That case skips
        // connecting, because the account comes only from the extras.
        if (intent != null) {
            userAccount = intent.getStringExtra("userAccount");
            DebugLog.log("IM login", userAccount + "---" + intent.getStringExtra("token"));
            SocketManager.getInstance().connect(chatServer(), userAccount, new SocketManager.MessageListener() {
                @Override
                public void onMessage(String message) {
                    handleFrame(message);
                }
            });
        }
        return START_STICKY;
    }

    /**
     * 聊天服务器 host:port：设置了 kk.server 时为同一主机、端口加一，否则为默认聊天服务器
     */
    private String chatServer() {
        String base = System.getProperty("kk.server");
        if (TextUtils.isEmpty(base)) {
            return "chat.clinic.example";
        }
        Uri uri = Uri.parse(base);
        return uri.getHost() + ":" + (uri.getPort() + 1);
    }

    /**
     * 一帧为 JSON：type 为 message（新消息 data）、status（发送状态 data）、refresh、remove（msgId）、offline（code）
     */
    private void handleFrame(String frame) {
        try {
            JSONObject json = new JSONObject(frame);
            // optString gives "" when type is missing, so such frames and unknown types match no
            // case and are dropped.
            switch (json.optString("type")) {
                case "message": {
                    MessageBean bean = gson.fromJson(json.getJSONObject("data").toString(), MessageBean.class);
                    countUnread(bean, json.optString("patientId"));
                    Intent intent = new Intent("patientReceiver");
                    intent.putExtra("bean", bean);
                    sendBroadcast(intent);
                    break;
                }
                case "status": {
                    Intent intent = new Intent("sendFail");
                    intent.putExtra("bean", gson.fromJson(json.getJSONObject("data").toString(), MessageBean.class));
                    sendBroadcast(intent);
                    break;
                }
                case "refresh":
                    sendBroadcast(new Intent("patientChatRefresh"));
                    break;
                case "remove": {
                    Intent intent = new Intent("patientChatRemove");
                    intent.putExtra("msgId", json.optString("msgId"));
                    sendBroadcast(intent);
                    break;
                }
                case "offline": {
                    Intent intent = new Intent("patientOffline");
                    // optInt yields 0 when the frame has no code.
                    intent.putExtra("code", json.optInt("code"));
                    sendBroadcast(intent);
                    break;
                }
            }
        } catch (JSONException e) {
            // A malformed frame or a missing data object ends up here; the raw frame is only
            // logged and nothing is broadcast.
            DebugLog.log("IM frame", frame);
        }
    }

    /**
     * 病人发来的消息，若与该病人的聊天没有打开，则按病人 username 记一条未读
     */
    private void countUnread(MessageBean bean, String patientId) {
        // Counts are keyed by the sender id, while the open-chat test uses the frame's patientId.
        // A counted message raises that sender's stored count by one, for example from 2 to 3.
        String patient = bean.getSender_id();
        if (TextUtils.isEmpty(patient) || patient.equals(userAccount)
                || (!TextUtils.isEmpty(patientId) && patientId.equals(ConversationActivity.activeTargetId))) {
            return;
        }
        PrefsWrapper unread = new PrefsWrapper("unreadMessages", MODE_PRIVATE);
        unread.putInt(patient, unread.getInt(patient, 0) + 1);
    }
}
