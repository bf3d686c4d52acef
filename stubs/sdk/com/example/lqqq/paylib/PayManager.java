// Stand-in for the pay library (com.example.lqqq.paylib.PayManager). Alipay goes through PayHelper, so it
// fails (onFailure) unless a test set another answer there. WeChat Pay needs the WeChat app, which is
// not here: the order is never paid and no answer comes.
package com.example.lqqq.paylib;

import android.app.Activity;

import com.example.lqqq.paylib.bean.WeChatPayResponse;

import java.util.Map;

public class PayManager {
    private static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay(Activity activity, String orderInfo, PayListener.Callback callback) {
        Map<String, String> map = PayHelper.getInstance().pay(activity, orderInfo);
        PayResult result = new PayResult(map);
        if ("9000".equals(result.getResultStatus())) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result.getMemo());
        }
    }

    public void pay(Activity activity, WeChatPayResponse response) {
    }
}
