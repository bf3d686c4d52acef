// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.CommonCallback): the result callback of
// register / bindAccount / unbindAccount. Written from the callers in this app.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
