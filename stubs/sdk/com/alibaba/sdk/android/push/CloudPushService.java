// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.CloudPushService): the push service
// interface obtained from PushServiceFactory. Only the members the app calls.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    String getDeviceId();

    void setPushIntentService(Class pushIntentService);

    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
