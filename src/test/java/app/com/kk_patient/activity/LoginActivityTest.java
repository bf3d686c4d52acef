/*
 * Tests LoginActivity's H5 page by calling its "sonic" JS interface and its WebViewClient directly
 * under Robolectric. The web helper unwraps the library WebView to the platform WebView so
 * ShadowWebView can expose the interface, the last loaded URL and reload counts, and
 * ImageViewersTest reuses it. Bridge calls go through onBridgeThread, and results are fed back
 * with receiveResult to follow the picker, crop and upload chain.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import app.com.kk_patient.R;
import app.com.kk_patient.view.UploadImageDialog;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.onBridgeThread;
import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H5 登录页（LoginActivity，清单里声明，显式 intent 启动）：页面在 JavaBridge 线程上的调用 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Package-private so other tests in the package share it; getView returns the
     * android.webkit.WebView that Robolectric shadows.
     */
    static ShadowWebView web(LoginActivity login) {
        return shadowOf((android.webkit.WebView) ((WebView) login.findViewById(R.id.wv_webview)).getView());
    }

    @Test
    public void uploadCallsOpenThePickerAndACroppedPictureReachesThePage() throws Exception {
        // Starts StubServer so the upload after cropping has a server to answer it.
        StubServer.start();
        // Granting storage permission up front keeps the local-picture path from stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "head.jpg");
        // Inserting a MediaStore row yields a content Uri for the picker's reply.
        Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        LoginActivity.JsBridge bridge = (LoginActivity.JsBridge) web(login).getJavascriptInterface("sonic");
        // uploadImages must show an UploadImageDialog; it is dismissed so the next call's dialog
        // is the latest one.
        onBridgeThread(bridge::uploadImages);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadImageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        onBridgeThread(() -> bridge.uploadMultipleImages(1, true));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        // The picker's pending request is answered with RESULT_OK and the inserted Uri, which must
        // lead to a CropActivity request.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop reply is result code 1003 with the cropped bytes under "bytes".
        shadowOf(login).receiveResult(crop.intent, 1003, new Intent().putExtra("bytes", new byte[]{1, 2, 3}));
        // The upload finishes with a javascript:endUpload call whose JSON argument contains
        // imageUrl, and the loading overlay is then hidden.
        waitFor(() -> web(login).getLastLoadedUrl().startsWith("javascript:endUpload('{"));
        assertTrue(web(login).getLastLoadedUrl().contains("imageUrl"));
        assertEquals(View.GONE, login.findViewById(R.id.upload_loading).getVisibility());
    }

    @Test
    public void onlyAFailedPageNotAFailedPictureOnItShowsTheFailureView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) login.findViewById(R.id.wv_webview)).getView();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed sub-resource (isForMainFrame false) followed by page finished must not show the
        // failure view, even after six seconds of looper time.
        web(login).getWebViewClient().onReceivedError(view, request("https://h5.clinic.example/logo.png", false), error);
        web(login).getWebViewClient().onPageFinished(view, "https://h5.clinic.example/");
        // idleFor advances the main looper clock so any delayed show or hide has run.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, login.findViewById(R.id.loading_fail).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loading_frame).getVisibility());
        // The same error on the main frame does bring up the failure view.
        web(login).getWebViewClient().onReceivedError(view, request("https://h5.clinic.example/", true), error);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loading_fail).getVisibility());
    }

    /**
     * Only the url and the main-frame flag vary; the other members return fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void alipayOrWeChatSignInWithoutTheAppSaysSoInsteadOfCrashing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        LoginActivity.JsBridge bridge = (LoginActivity.JsBridge) web(login).getJavascriptInterface("sonic");
        // With nothing installed to handle the sign-in, each call shows an install-first toast
        // instead of throwing.
        onBridgeThread(() -> bridge.loginAli("auth"));
        assertEquals("请先安装支付宝！", ShadowToast.getTextOfLatestToast());
        onBridgeThread(bridge::loginWeChat);
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
    }
}
