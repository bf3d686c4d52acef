package app.com.kk_patient.wxapi;

import android.content.Context;
import android.os.Bundle;

import app.com.kk_patient.activity.LoginNewActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static app.com.kk_patient.LoginFlow.nextStarted;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void sendAuthResponseLogsIn() throws Exception {
        // a WeChat user already bound to doctor d1
        StubServer.start().db.getAsJsonObject("binds").addProperty("wx:wx-wxcode1", "d1");
        Robolectric.buildActivity(LoginNewActivity.class).setup();
        // WeChat answers the auth request as its SDK does
        Context app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);

        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).create();
        assertEquals("app.com.kk_patient.activity.HomeActivity", nextStarted().getComponent().getClassName());
    }
}
