// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory): init and
// the process-wide CloudPushService (an in-memory CloudPushServiceImpl).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CloudPushServiceImpl;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        if (service == null) {
            service = new CloudPushServiceImpl();
        }
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
