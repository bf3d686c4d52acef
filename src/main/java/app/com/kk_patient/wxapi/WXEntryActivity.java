/*
 * Receives results from the WeChat SDK. The activity builds an IWXAPI, passes its launching intent
 * to handleIntent with itself as handler, and finishes at once, so it shows nothing. onResp
 * forwards the code of a successful SendAuth response to a callback kept in a static field, which
 * must be set through setLoginCallback before the result arrives. Requests coming from WeChat are
 * ignored.
 */
package app.com.kk_patient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.com.kk_patient.util.DebugLog;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信授权登录后由微信打开，把 SendAuth 的 code 交给登录回调，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //微信注册id（与 WeChatAuthHelper 相同）
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * Static, so it is shared by every instance opened for a result and stays set until replaced.
     */
    private static WeChatLoginCallback loginCallback;
    private IWXAPI api;

    public static void setLoginCallback(WeChatLoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest result delivered to this instance.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.log("wx onResp", resp.errCode + "");
        // 只处理授权登录成功的结果
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && loginCallback != null) {
            // Other response types, errors and cancellations are only logged above.
            loginCallback.loginWithWechat(((SendAuth.Resp) resp).code);
        }
    }

    public interface WeChatLoginCallback {
        void loginWithWechat(String code);
    }
}
