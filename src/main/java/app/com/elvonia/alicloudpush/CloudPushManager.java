/*
 * Wraps the Alibaba Cloud push SDK behind one shared instance obtained from getInstance. initPush
 * must run first, because it is the only place pushService is assigned, and getDeviceId,
 * bindAccount and unbindAccount all dereference it. Registration results arrive asynchronously and
 * are only logged, so initPush itself gives callers no signal of success.
 */
package app.com.elvonia.alicloudpush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;

public class CloudPushManager {


    /**
     * Created lazily on the first getInstance call and then reused by every later caller.
     */
    private static CloudPushManager instance = null;

    private String alias;
    private CloudPushService pushService;

    private CloudPushManager() {

    }

    public static CloudPushManager getInstance() {
        if (instance == null) {
            instance = new CloudPushManager();
        }
        return instance;

    }

    public String getDeviceId() {
        return pushService.getDeviceId();
    }

    /**
     * The factory is initialized before getCloudPushService reads from it, and incoming pushes are
     * routed to the given service class before registering; Xiaomi and Huawei registration follow
     * the main register call.
     */
    public void initPush(Context context,Class pushIntentService) {
        PushServiceFactory.init(context);
        pushService = PushServiceFactory.getCloudPushService();
        pushService.setPushIntentService(pushIntentService);
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("---onSuccess", "response");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("---onFailed", "errorCode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        MiPushRegister.register(context, "MIPUSH_APP_ID", "MIPUSH_APP_KEY");
        HuaWeiRegister.register(context);
    }

    public void bindAccount(String account, final CommonCallback commonCallback) {
        pushService.bindAccount(account, commonCallback);
    }
    public void unbindAccount( final CommonCallback commonCallback) {
        pushService.unbindAccount(commonCallback);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
