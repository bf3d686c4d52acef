// Stand-in for the Aliyun push SDK's internal CloudPushService implementation. It keeps its state in
// memory: register() answers success with a generated device id, bindAccount/unbindAccount store the
// account and answer success. Tests deliver a push through deliverNotification/deliverMessage, which
// hand it to the class set by setPushIntentService, as the SDK does when a push arrives.
package com.alibaba.sdk.android.push;

import android.content.Context;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;
import java.util.UUID;

public class CloudPushServiceImpl implements CloudPushService {
    private String deviceId;
    private String account;
    private Class pushIntentService;

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setPushIntentService(Class pushIntentService) {
        this.pushIntentService = pushIntentService;
    }

    @Override
    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        // onFailed is never called here, unlike the SDK, whose registration reports network and
        // server errors through it.
        callback.onSuccess(deviceId);
    }

    @Override
    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess("success");
    }

    @Override
    public void unbindAccount(CommonCallback callback) {
        this.account = null;
        callback.onSuccess("success");
    }

    /** The account bound last, or null once unbound. */
    public String getAccount() {
        return account;
    }

    /** Test entry: a notification arrives for the registered intent service. */
    public static void deliverNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        service(context).onNotification(context, title, summary, extraMap);
    }

    /** Test entry: a message (no notification) arrives for the registered intent service. */
    public static void deliverMessage(Context context, CPushMessage message) {
        service(context).onMessage(context, message);
    }

    private static AliyunMessageIntentService service(Context context) {
        Class cls = ((CloudPushServiceImpl) com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.getCloudPushService()).pushIntentService;
        try {
            AliyunMessageIntentService service = (AliyunMessageIntentService) cls.newInstance();
            service.attach(context.getApplicationContext());
            return service;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
