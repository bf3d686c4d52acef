/*
 * Starts a WeChat authorization login through the WeChat open SDK. getInstance lazily creates one
 * shared helper. Each sendAuthRequest call builds and registers a fresh IWXAPI for the given
 * context, then sends a SendAuth request on it.
 */
package com.jalrodor.lqqq.share.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAuthHelper {

    private static WeChatAuthHelper instance;

    public static WeChatAuthHelper getInstance(){
        if(instance == null){
            instance = new WeChatAuthHelper();
        }
        return instance;
    }

    /**
     * 创建微信分享对象
     * @param context 上下文
     * @return api 微信分享对象
     */
    private IWXAPI createApi(Context context){
        //微信注册id
        String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
        IWXAPI api = WXAPIFactory.createWXAPI(context,WX_APP_ID,true);
        // Registration happens inside createApi, so every request sent by sendAuthRequest goes out
        // on an api already registered with the same app id.
        api.registerApp(WX_APP_ID);
        return api;
    }

    /**
     * 发送授权登录请求
     * @param context 上下文
     */
    public void sendAuthRequest(Context context){
        IWXAPI api = createApi(context);
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope and attaches a fixed state string, identical for every
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "kk_patient_auth";
        api.sendReq(req);
    }
}
