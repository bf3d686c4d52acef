/*
 * Robolectric tests of WeChat login: a WeChat response is sent into WXEntryActivity through the
 * SDK's own message channel, and the screen it leads to is checked. A code whose identity the stub
 * server has bound goes straight to HomeActivity. An unbound code goes to BindPhoneActivity, where
 * requesting and entering the server's SMS code completes the login.
 */
package app.com.kk_patient.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.com.kk_patient.R;
import app.com.kk_patient.activity.BindPhoneActivity;
import app.com.kk_patient.activity.LoginNewActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.await;
import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Each test instance starts its own stub server, and tests edit its db to shape the answers.
     */
    private final StubServer server = StubServer.start();

    /** WeChat answers the login screen's auth request with this code, as its SDK does. */
    private Intent weChatAnswers(String code) throws Exception {
        // The login screen is set up first so that an auth request exists for the answer to reply
        // to.
        Robolectric.buildActivity(LoginNewActivity.class).setup();
        answer(code);
        return nextStarted();
    }

    /** WeChat answers the last auth request with this code: it opens WXEntryActivity as its SDK does. */
    public static void answer(String code) {
        Context app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The message is packed as the SDK packs it: the response serialised into the bundle, the
        // sendresp content and the token key, addressed to WXEntryActivity in this package.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send() starts an activity, and Robolectric records that start. nextStarted() then
        // fetches the intent, and create() runs WXEntryActivity on it.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).create();
    }

    @Test
    public void sendAuthResponseLogsIn() throws Exception {
        // Marks the WeChat identity for wxcode1 as bound to d1 in the stub data, so the answer
        // leads straight to the home screen.
        server.db.getAsJsonObject("binds").addProperty("wx:wx-wxcode1", "d1");
        assertEquals("app.com.kk_patient.activity.HomeActivity", weChatAnswers("wxcode1").getComponent().getClassName());
    }

    @Test
    public void unboundWeChatUserBindsPhoneThenLogsIn() throws Exception {
        // wxcode2 has no binds entry, so login stops at the bind-phone screen, opened here with
        // the intent that the entry screen started.
        Intent bind = weChatAnswers("wxcode2");
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13700000009");
        screen.findViewById(R.id.tv_retrieve).performClick();
        // The send-code button disabling itself shows that the code request went out; await waits
        // for that.
        assertTrue(await(() -> !screen.findViewById(R.id.tv_retrieve).isEnabled()));
        ((EditText) screen.findViewById(R.id.et_code)).setText(server.code("13700000009"));
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals("app.com.kk_patient.activity.HomeActivity", nextStarted().getComponent().getClassName());
    }
}
