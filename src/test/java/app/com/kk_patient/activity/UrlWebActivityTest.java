/*
 * Tests the in-app web page screens through their WebView shadow and the JavaScript bridge
 * registered as "sonic". open builds UrlWebActivity or UrlWebExtraActivity from an intent, web
 * unwraps the platform WebView for its shadow, and finishLoad calls the page client's
 * onPageFinished by hand. page opens a push-style page, and bridge gets the JS interface it
 * registered. The tests then check the route scripts injected after load, the title and back
 * signals, dialing, returning a contact, reloading after a result, and both image upload paths
 * ending in an endUpload script.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.action.WebJsBridge;
import app.com.kk_patient.view.UploadImageDialog;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static UrlWebActivity open(Intent intent) {
        // Any component other than UrlWebActivity is built as UrlWebExtraActivity.
        return intent.getComponent().getClassName().equals(UrlWebActivity.class.getName())
                ? Robolectric.buildActivity(UrlWebActivity.class, intent).setup().get()
                : Robolectric.buildActivity(UrlWebExtraActivity.class, intent).setup().get();
    }

    public static ShadowWebView web(UrlWebActivity activity) {
        // webView wraps a platform android.webkit.WebView, reached through getView(); only that
        // inner view has a Robolectric shadow.
        return shadowOf((android.webkit.WebView) activity.webView.getView());
    }

    public static void finishLoad(UrlWebActivity activity) {
        // Robolectric does not complete page loads, so each call here is what counts as one
        // finished load.
        activity.webView.getWebViewClient().onPageFinished(activity.webView, activity.webView.getUrl());
    }

    public static UrlWebActivity page() {
        // 与 WorkFragment 打开页面的 intent 相同
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlWebActivity.class)
                .setAction("patientPush").putExtra("param_url", "https://app-h5.example/?time=1")
                .putExtra("param_mode", 2).putExtra("clickTime", 1L).putExtra("push", "{name:'newPatient'}");
        return open(intent);
    }

    public static WebJsBridge bridge(UrlWebActivity activity) {
        // The interface was registered under the name "sonic", and the cast assumes that object is
        // a WebJsBridge.
        return (WebJsBridge) web(activity).getJavascriptInterface("sonic");
    }

    @Test
    public void pushRouteIsSentOnceAfterTheFirstLoad() {
        UrlWebActivity activity = page();
        // Before any load finishes, only the page URL itself has been loaded.
        assertEquals("https://app-h5.example/?time=1", web(activity).getLastLoadedUrl());
        finishLoad(activity);
        // The first finished load replaces the router with the push value.
        assertEquals("javascript:window.drh5.$router.replace({name:'newPatient'})", web(activity).getLastLoadedUrl());
        finishLoad(activity);
        // The second finished load does not repeat the route and instead writes the version into
        // localStorage.
        assertTrue(web(activity).getLastLoadedUrl().contains("localStorage.setItem('version'"));
    }

    @Test
    public void openActionRoutesToTheJsBody() {
        // LoginNewActivity 的协议链接
        UrlWebActivity activity = open(new Intent(app, UrlWebActivity.class).setAction("patientOpen")
                .putExtra("param_url", "https://h5.service.example/").putExtra("jsBody", "{name: 'PrivacyPolicy'}"));
        finishLoad(activity);
        // For the patientOpen action, the jsBody extra is the route that is injected.
        assertEquals("javascript:window.drh5.$router.replace({name: 'PrivacyPolicy'})", web(activity).getLastLoadedUrl());
    }

    @Test
    public void extraHostRoutesToTheKeyWithItsExtrasAsQuery() {
        // 与 ExtraFragment 创建长期医嘱相同
        UrlWebActivity activity = open(new Intent(app, UrlWebExtraActivity.class).setAction("newAdvice")
                .putExtra("param_url", "https://portal.clinic.example/?time=1").putExtra("param_mode", 2)
                .putExtra("key", "newAdvice").putExtra("name", "用药医嘱")
                .putExtra("type", (Serializable) Integer.valueOf(2)).putExtra("relaId", "r9"));
        assertEquals("https://portal.clinic.example/?time=1", web(activity).getLastLoadedUrl());
        finishLoad(activity);
        // The key becomes the route name, and name, type and relaId become the query in that
        // order; the Integer type comes out as the string "2".
        assertEquals("javascript:window.drh5.$router.replace({\"name\":\"newAdvice\",\"query\":"
                + "{\"name\":\"用药医嘱\",\"type\":\"2\",\"relaId\":\"r9\"}})", web(activity).getLastLoadedUrl());
    }

    @Test
    public void pageSignalsGoBackAndTitle() {
        UrlWebActivity activity = page();
        // getUrlName sets the header title text.
        bridge(activity).getUrlName("我的订单");
        assertEquals("我的订单", ((TextView) activity.findViewById(R.id.url_title)).getText().toString());
        // goBack(1) finishes the activity rather than navigating inside the page.
        bridge(activity).goBack(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCallOpensTheDialer() {
        UrlWebActivity activity = page();
        bridge(activity).phoneCall("010-55501234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed unchanged into a tel: URI on ACTION_DIAL.
        assertEquals("tel:010-55501234", dial.getDataString());
    }

    @Test
    public void addressBookContactIsHandedToThePage() {
        // Contacts permission is granted first, and the test expects ContactsActivity to start
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        UrlWebActivity activity = page();
        bridge(activity).requestAddressBook();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Result code 100 with name and number extras is turned into a JSON argument for
        // endAddressBook.
        shadowOf(activity).receiveResult(started.intent, 100,
                new Intent().putExtra("name", "张三").putExtra("number", "13800000000"));
        assertEquals("javascript:endAddressBook({\"name\":\"张三\",\"number\":\"13800000000\"})",
                web(activity).getLastLoadedUrl());
    }

    @Test
    public void chatOrGalleryResultReloadsThePage() {
        UrlWebActivity activity = page();
        bridge(activity).toindex("p1");
        // Any result, here code 0 with no data, must trigger exactly one reload.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(1, web(activity).getReloadInvocations());
    }

    @Test
    public void albumPicksAreUploadedAndSentToThePage() throws Exception {
        // The upload goes to the stub server, which must be running before the picks are sent.
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlWebActivity activity = page();
        // Three as the limit reaches the album screen as maxSize; false means no crop step.
        bridge(activity).uploadMultipleImages(3, false);
        UploadImageDialog dialog = (UploadImageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.upload_from_local).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, album.intent.getIntExtra("maxSize", 0));

        File image = new File(app.getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(image.getPath());
        // Picked paths go back in the imageUrls string list with RESULT_OK.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrls", picked));
        assertUploadedToPage(activity);
    }

    @Test
    public void cropRequestCropsTheGalleryPickThenUploadsTheBytes() throws Exception {
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "head.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted media row is named head.jpg, and the crop screen's url extra must contain
        // "head".
        Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        UrlWebActivity activity = page();
        // With a limit of one and crop on, the system gallery (ACTION_PICK) is used instead of the
        // custom album.
        bridge(activity).uploadMultipleImages(1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertTrue(crop.intent.getStringExtra("url"), crop.intent.getStringExtra("url").contains("head"));
        // The crop screen replies with result code 1003 and the cropped bytes, and those bytes are
        // what gets uploaded.
        shadowOf(activity).receiveResult(crop.intent, 1003, new Intent().putExtra("bytes", new byte[]{1, 2, 3}));
        assertUploadedToPage(activity);
    }

    private static void assertUploadedToPage(UrlWebActivity activity) {
        // await's boolean is ignored; the next assertion fails with the actual URL as its message.
        await(() -> web(activity).getLastLoadedUrl().startsWith("javascript:endUpload"));
        // The page receives the server reply as a quoted JSON object containing imageUrl.
        assertTrue(web(activity).getLastLoadedUrl(), web(activity).getLastLoadedUrl().startsWith("javascript:endUpload('{"));
        assertTrue(web(activity).getLastLoadedUrl().contains("imageUrl"));
    }
}
