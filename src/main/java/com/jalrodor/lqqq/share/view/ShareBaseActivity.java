/*
 * Base for share screens. Subclasses supply the content through getShareMessage, while this class
 * builds the WeChat and QQ API objects on first use with fixed app ids. It also acts as the
 * IUiListener that reports QQ share outcomes as toasts.
 */
package com.jalrodor.lqqq.share.view;

import android.app.Activity;
import android.widget.Toast;

import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享页面的基类：提供微信、QQ 的 api 对象，并接收 QQ 分享的结果
 */
public abstract class ShareBaseActivity extends Activity implements IUiListener {

    //微信注册id
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    //QQ注册id
    private static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";

    /**
     * Both stay null until their getter is first called and are then kept for the activity's life,
     * so read them only through the getters.
     */
    private IWXAPI wxApi;
    private Tencent qqApi;

    /**
     * 要分享的内容
     */
    abstract public ShareMessage getShareMessage();

    /**
     * 微信分享对象，首次使用时创建并注册
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            // The true argument asks the SDK to check WeChat's signature. registerApp follows at
            // once, so the returned object is always registered.
            wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    /**
     * QQ 分享对象
     */
    public Tencent getQqApi() {
        if (qqApi == null) {
            // Built from the application context, so the QQ instance does not hold on to this
            // activity.
            qqApi = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        return qqApi;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError error) {
        // The toast text is the failure prefix followed by the SDK's error message as it is.
        Toast.makeText(this, "分享失败：" + error.errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "分享已取消", Toast.LENGTH_SHORT).show();
    }
}
