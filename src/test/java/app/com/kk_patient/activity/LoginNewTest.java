/*
 * Tests LoginNewActivity's sign-in paths against StubServer: password, SMS code through
 * CodeActivity, authorisation scripted through PayHelper, phone validation, the terms dialog and
 * privacy link, and the expired-session notice. open builds the screen, ticks the protocol box and
 * types a phone. A sign-in succeeds when assertHome accepts the next started intent, which must
 * target HomeActivity and carry a Doctor with the expected phone. Replies arrive in the
 * background, so tests use await and nextStarted to wait for toasts and launches.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.doctor.Doctor;

import com.example.lqqq.paylib.PayHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.await;
import static app.com.kk_patient.ScreenTestFlow.emptyErrorGateway;
import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginNewTest {
    /**
     * JUnit creates a new instance for each test method, so this initializer runs before every
     * test and gives it a server handle with a db.
     */
    private final StubServer server = StubServer.start();

    /**
     * Returns a set-up screen with the protocol box ticked and the phone typed; nothing is
     * submitted.
     */
    private LoginNewActivity open(String phone) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_account)).setText(phone);
        return login;
    }

    private static void assertHome(Intent home) {
        // Defaults to 13800000001, the phone the password and authorisation tests sign in as.
        assertHome(home, "13800000001");
    }

    private static void assertHome(Intent home, String phone) {
        assertEquals("app.com.kk_patient.activity.HomeActivity", home.getComponent().getClassName());
        assertEquals(phone, home.<Doctor>getParcelableExtra("data").getDrPhone());
    }

    @Test
    public void wrongPasswordToastsAndRightOneOpensHome() throws Exception {
        LoginNewActivity login = open("13800000001");
        // Without this click, confirm asks for an SMS code, as the SMS test shows; after it,
        // confirm sends the password.
        login.findViewById(R.id.login_mode).performClick();
        EditText password = login.findViewById(R.id.login_password);
        password.setText("wrong");
        login.findViewById(R.id.login_confirm).performClick();
        // Waits for any toast, so the assert sees the reply to the wrong password.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        password.setText("kk123456");
        // The same screen retries with kk123456, which the server accepts for this phone.
        login.findViewById(R.id.login_confirm).performClick();
        assertHome(nextStarted());
    }

    @Test
    public void passwordLoginAnsweredWithAnEmptyErrorBodyAsksToTryAgain() throws Exception {
        LoginNewActivity login = open("13800000001");
        login.findViewById(R.id.login_mode).performClick();
        ((EditText) login.findViewById(R.id.login_password)).setText("kk123456");
        HttpServer gateway = emptyErrorGateway();   // 如网关回 502，没有内容
        try {
            login.findViewById(R.id.login_confirm).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("手机号或密码错误，请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            gateway.stop(0);
            // Restarting StubServer after the gateway stops lets later tests reach it again, even
            // when the assert fails.
            StubServer.start();
        }
    }

    @Test
    public void smsCodeFromServerLogsInTheSeedAndANewDoctor() throws Exception {
        StubServer.stop();   // 从种子重新开始：新医生是服务器编号的第一个
        StubServer fresh = StubServer.start();
        for (String phone : new String[]{"13800000001", "13912345678"}) {
            // With password mode left off, confirm leads to CodeActivity, both for the seeded
            // phone and for one the server has not seen.
            open(phone).findViewById(R.id.login_confirm).performClick();
            Intent codeScreen = nextStarted();
            assertEquals(CodeActivity.class.getName(), codeScreen.getComponent().getClassName());
            CodeActivity code = Robolectric.buildActivity(CodeActivity.class, codeScreen).setup().get();
            // Committing text through the input connection enters the code as a keyboard would;
            // fresh.code(phone) is the code the server issued for that phone.
            code.findViewById(R.id.ver_code).onCreateInputConnection(new EditorInfo())
                    .commitText(fresh.code(phone), 1);
            assertHome(nextStarted(), phone);
        }
    }

    @Test
    public void alipayRefusedUntilAuthorised() throws Exception {
        // Registering a resolver for the app-scheme VIEW intent makes the app look installed, so
        // the authorisation flow actually starts.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        LoginNewActivity login = open("");
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        login.findViewById(R.id.ll_login_ali).performClick();
        // With no scripted PayHelper result, authorisation fails and the retry toast appears.
        assertTrue(await(() -> "授权失败，请重试".equals(ShadowToast.getTextOfLatestToast())));

        // Binding this auth key to doctor d1 and scripting result 9000 with auth_code ali1 makes
        // the second attempt sign d1 in.
        server.db.getAsJsonObject("binds").addProperty("alipay:alipay-ali1", "d1");
        PayHelper.setResultForTest("9000", "success=\"true\"&auth_code=\"ali1\"");
        try {
            login.findViewById(R.id.ll_login_ali).performClick();
            assertHome(nextStarted());
        } finally {
            // Clears the scripted result so it cannot leak into other tests.
            PayHelper.setResultForTest(null, null);
        }
    }

    @Test
    public void invalidPhoneIsRefused() throws Exception {
        // Seven digits fail the phone check before any request, so no activity is started.
        LoginNewActivity login = open("1380000");
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }

    @Test
    public void termsNoticeUntilAgreedAndPrivacyLinkOpensItsPage() throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // A freshly built screen shows the terms dialog on open.
        assertEquals("用户须知", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_n_title)).getText().toString());
        Spanned protocol = (Spanned) ((TextView) login.findViewById(R.id.login_protocol)).getText();
        // Characters 17 to 21 of the protocol text carry the privacy link, and its covered text is
        // checked before clicking.
        ClickableSpan[] privacy = protocol.getSpans(17, 21, ClickableSpan.class);
        assertEquals("隐私政策", protocol.subSequence(protocol.getSpanStart(privacy[0]), protocol.getSpanEnd(privacy[0])).toString());
        privacy[0].onClick(login.findViewById(R.id.login_protocol));
        Intent page = nextStarted();
        assertEquals(UrlWebActivity.class.getName(), page.getComponent().getClassName());
        // The privacy page opens in UrlWebActivity with a jsBody naming PrivacyPolicy.
        assertEquals("{name: 'PrivacyPolicy'}", page.getStringExtra("jsBody"));
    }

    @Test
    public void expiredSessionShowsTheReloginNotice() {
        // An intent with action reLogin must bring up the session-expired notice; all shown
        // dialogs are searched because others may be open as well.
        Robolectric.buildActivity(LoginNewActivity.class, new Intent("reLogin")).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.dialog_n_message) != null
                && "登录失效，请重新登录".equals(((TextView) d.findViewById(R.id.dialog_n_message)).getText().toString())));
    }
}
