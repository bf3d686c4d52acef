/*
 * Calls WebJsBridge methods on a UrlWebActivity page and checks what can be seen afterwards. That
 * includes the screen started and its request code, stored preferences and database rows,
 * broadcasts, dialogs, toasts, and the javascript: URL loaded back into the WebView. setUp builds
 * a new page and bridge for each test. The helpers run pending main-looper work before reading
 * results.
 */
package app.com.kk_patient.action;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.ScreenTestFlow;
import app.com.kk_patient.activity.AdviceTempViewActivity;
import app.com.kk_patient.activity.BindPhoneActivity;
import app.com.kk_patient.activity.ConversationActivity;
import app.com.kk_patient.activity.ImageWebActivity;
import app.com.kk_patient.activity.LoginNewActivity;
import app.com.kk_patient.activity.UrlWebActivity;
import app.com.kk_patient.activity.UrlWebActivityTest;
import app.com.kk_patient.util.AccountDao;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.wxapi.WXEntryActivityTest;

import com.elvonia.chat.smacklib.storage.DbManager;
import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.dao.MessageBeanDao;
import com.example.lqqq.paylib.PayHelper;
import com.google.gson.Gson;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.view.WeShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static app.com.kk_patient.ScreenTestFlow.onBridgeThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 页面调用 "sonic" 上的方法，与页面调用的方式相同（宿主为 UrlWebActivity） */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {
    /**
     * Built anew for each test by the UrlWebActivityTest helpers in setUp.
     */
    private UrlWebActivity activity;
    private WebJsBridge bridge;

    @Before
    public void setUp() {
        activity = UrlWebActivityTest.page();
        bridge = UrlWebActivityTest.bridge(activity);
    }

    @After
    public void tearDown() {
        // The pay result is set through a static call, so without this a result set in one test
        // would carry into later tests.
        PayHelper.setResultForTest(null, null);
    }

    private ShadowActivity.IntentForResult started(Class<?> screen, int requestCode) {
        // Takes the oldest start-for-result off the queue, so repeated calls check the starts in
        // order.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private String lastUrl() {
        // Running queued main-looper work first lets any posted load reach the WebView before the
        // URL is read.
        shadowOf(getMainLooper()).idle();
        return UrlWebActivityTest.web(activity).getLastLoadedUrl();
    }

    private String dialogMessage() {
        shadowOf(getMainLooper()).idle();
        // Reads the message view of the most recent dialog, after pending main-looper work has
        // run.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_n_message)).getText().toString();
    }

    @Test
    public void toindexOpensTheChatForResult() {
        bridge.toindex("p1");
        // The chat must be opened for result with request code 10000 and the id as targetId.
        assertEquals("p1", started(ConversationActivity.class, 10000).intent.getStringExtra("targetId"));
    }

    @Test
    public void signOutClearsTheLoginAndLandsOnLogin() {
        new PrefsWrapper("loginMessage", 0).putString("token", "t1");
        bridge.signOut();
        // After signOut the account table must be empty, the login screen started and the page
        // finishing.
        assertEquals(0, new AccountDao(activity).queryAll().size());
        assertEquals(LoginNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloginBroadcastsOfflineAndCloses() {
        bridge.relogin();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast is the one that must be the offline notice.
        assertEquals("patientOffline", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidOrderShowsTheFailureTips() {
        // No pay result is set here, so the payment counts as not done and the failure tips show.
        bridge.patpay("order=1");
        assertEquals(activity.getString(R.string.pay_fail_tips), dialogMessage());
    }

    @Test
    public void paidOrderConfirmReloadsThePage() {
        // With "9000" as the pay result, the success dialog shows, and its confirm button must
        // reload the page exactly once.
        PayHelper.setResultForTest("9000", "");
        bridge.patpay("order=1");
        assertEquals(activity.getString(R.string.pay_success), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_n_confirm).performClick();
        assertEquals(1, UrlWebActivityTest.web(activity).getReloadInvocations());
    }

    @Test
    public void collectGalleryKeepsThePagesCollectFlag() {
        bridge.showImageCollect(new String[]{"u1"}, new String[]{"a1"}, 0, false, "r1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageWebActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing, so false must really
        // be passed on.
        assertFalse(intent.getBooleanExtra("canCollect", true));
    }

    @Test
    public void folderGalleryOpensForResult() {
        bridge.showImageWithMoveTime(new String[]{"u1"}, "病历", new String[]{"i1"}, 0, "r1",
                new String[]{"2020-01-01"}, "dir", new int[]{1});
        // The folder gallery is opened for result with request code 10001, unlike the plain
        // gallery above.
        Intent intent = started(ImageWebActivity.class, 10001).intent;
        assertEquals(0, intent.getIntExtra("mode", -1));
        // The int array arrives as an Integer list whose first entry keeps the value 1.
        assertEquals(1, (int) intent.getIntegerArrayListExtra("deletes").get(0));
    }

    @Test
    public void shareCardCarriesThePageAndTheSignedInDoctor() {
        // signedIn starts the stub server and stores a signed-in doctor; the expected avatar URL
        // is built from that server's base.
        String avatar = ScreenTestFlow.signedIn().base + "/files/avatar.png";
        // Share JSON in the page's shape: title, desc, link and type.
        bridge.share("{\"title\":\"邀请\",\"desc\":\"点击链接下载APP，获取专属医生\",\"link\":\"https://h5.clinic.example/p\",\"type\":1}");
        Intent intent = ScreenTestFlow.nextStarted();
        assertEquals(WeShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("邀请", ((ShareMessage) intent.getParcelableExtra("shareMessage")).getTitle());
        // Paired arrays: the page's link must come back as codeUrl, while name, avatar and code
        // come from the signed-in doctor, not from the page.
        String[] keys = {"title", "desc", "codeUrl", "name", "avatar", "code"};
        String[] values = {"邀请", "点击链接下载APP，获取专属医生", "https://h5.clinic.example/p", "张明", avatar, "D0001"};
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], intent.getStringExtra(keys[i]));
    }

    @Test
    public void unreadCountsAreSentToThePage() {
        new PrefsWrapper("unreadMessages", 0).putInt("p1", 3);
        bridge.getPatientList(new String[]{"p1", "p2"});
        // Every requested id gets an entry, and p2, which has no stored count, is sent as 0.
        assertEquals("javascript:updateNum({\"p1\":3,\"p2\":0})", lastUrl());
    }

    @Test
    public void tempAdvicePreviewOpensTheAdviceSheet() {
        bridge.previewAdvice("{\"name\":\"TempPreview\",\"patName\":\"李四\",\"relaId\":\"r1\"}");
        assertEquals("李四", started(AdviceTempViewActivity.class, 10000).intent.getStringExtra("patName"));
    }

    @Test
    public void questionStatusIsStoredOnTheMatchingQuestionnaire() {
        Message content = new Message();
        content.setTemplate_id("t1");
        content.setDoctor_id("d1");
        content.setPatient_id("p1");
        MessageBean bean = new MessageBean();
        bean.setMsg_id("q1");
        bean.setMsg_type("question");
        bean.setMsg_content_local(new Gson().toJson(content));
        // A question message whose content JSON names template t1, doctor d1 and patient p1, the
        // same values passed to updateQuestionStatus.
        MessageBeanDao dao = DbManager.getDaoSession().getMessageBeanDao();
        dao.insert(bean);
        bridge.updateQuestionStatus("d1", "p1", "t1", 2);
        // detachAll drops greenDAO's cached entities, so the query reads the stored row instead of
        // the instance inserted above.
        dao.detachAll();
        assertEquals(2, dao.queryBuilder().where(MessageBeanDao.Properties.msgId.eq("q1")).unique().getQuestion_status());
    }

    private void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Auth";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    @Test
    public void loginRefusalsToastFromTheBridgeThread() throws Exception {
        // onBridgeThread calls from another thread and then idles the looper, so toasts posted to
        // the main thread exist before each check.
        onBridgeThread(() -> bridge.loginWeChat());
        // No WeChat package is installed yet, hence the install prompt.
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        onBridgeThread(() -> bridge.loginAli("apiname=com.alipay.account.auth"));
        assertEquals("请先安装支付宝！", ShadowToast.getTextOfLatestToast());
        installAlipay();
        onBridgeThread(() -> bridge.loginAli("apiname=com.alipay.account.auth"));
        // With the wallet present but no pay result set, authorization is reported as failed.
        assertEquals("授权失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCodeGoesBackToWhoeverAskedForIt() {
        StubServer.start();
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        // With a package named com.tencent.mm installed, the WeChat login goes ahead instead of
        // showing the install toast.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        bridge.loginWeChat();
        WXEntryActivityTest.answer("W1");
        // The code that answers the page's request is sent back to the page as a javascript call.
        assertEquals("javascript:codeloginh5('wx','W1')", lastUrl());
        ((CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);
        // A second request, made from the login screen, sends its code to that screen, which leads
        // to phone binding rather than to the page.
        login.findViewById(R.id.ll_login_wechat).performClick();
        WXEntryActivityTest.answer("W2");
        assertEquals(BindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pageBadgeSetsTheLauncherBadge() {
        // The manufacturer is set before the call. The last broadcast must then carry the page's
        // count 4 as badge_count.
        ShadowBuild.setManufacturer("samsung");
        bridge.setBadge(4);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(4, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void pageAlipayLoginSendsTheAuthCodeBack() {
        installAlipay();
        // The auth result carries auth_code "C1", which must reach the page through codeloginh5.
        PayHelper.setResultForTest("9000", "success=\"true\"&auth_code=\"C1\"");
        bridge.loginAli("apiname=com.alipay.account.auth");
        assertEquals("javascript:codeloginh5('alipay','C1')", lastUrl());
    }
}
