// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent). There is no QQ app here: a share is
// recorded (target, activity, params) and the listener hears onError "QQ not installed".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private String lastTarget;
    private Activity lastActivity;
    private Bundle lastParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", activity, params, listener);
    }

    private void share(String target, Activity activity, Bundle params, IUiListener listener) {
        lastTarget = target;
        lastActivity = activity;
        lastParams = params;
        listener.onError(new UiError(-1, "QQ not installed", null));
    }

    /** "qq" or "qzone" for the last share, null before any. */
    public String getLastTarget() {
        return lastTarget;
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    public Bundle getLastParams() {
        return lastParams;
    }
}
