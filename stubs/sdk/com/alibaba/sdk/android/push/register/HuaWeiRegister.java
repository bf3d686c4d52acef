// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.register.HuaWeiRegister): the Huawei
// vendor channel. There is no vendor channel here, so registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
