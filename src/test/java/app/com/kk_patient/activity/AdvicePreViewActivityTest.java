/*
 * Tests AdvicePreViewActivity. It loads the URL from its intent, and once the page finishes it
 * routes the page with a javascript: call built from the key and pid extras. Its "sonic" bridge's
 * goBack either finishes the activity or steps the WebView back. The back step must be posted to
 * the main thread, not run on the calling thread.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.com.kk_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvicePreViewActivityTest {

    /**
     * The extras the activity reads: the URL to load, the route name and the patient id.
     */
    private static AdvicePreViewActivity open() {
        return Robolectric.buildActivity(AdvicePreViewActivity.class, new Intent()
                .putExtra("advicePreviewUrl", "https://advice-h5.example/").putExtra("key", "adviceDetail")
                .putExtra("pid", "p1")).setup().get();
    }

    @Test
    public void previewLoadsRoutesAndClosesFromThePage() {
        AdvicePreViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.advice_preview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://advice-h5.example/", web.getLastLoadedUrl());
        // onPageFinished is called by hand because Robolectric's WebView does not load pages or
        // call its client.
        web.getWebViewClient().onPageFinished(webView, "https://advice-h5.example/");
        // key becomes the route name and pid the query, here adviceDetail and p1.
        assertEquals("javascript:window.drh5.$router.replace({name: 'adviceDetail',query: {pid:'p1'}})", web.getLastLoadedUrl());
        ((AdvicePreViewActivity.JsBridge) web.getJavascriptInterface("sonic")).goBack(1);
        // goBack(1) closes the screen rather than stepping the WebView back.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageBackCallFromTheBridgeThreadStepsBackOnTheUiThread() throws Exception {
        AdvicePreViewActivity activity = open();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.advice_preview));
        // With history to go back to, goBack(0) must step back rather than close the screen.
        web.setCanGoBack(true);
        Thread bridge = new Thread(() -> ((AdvicePreViewActivity.JsBridge) web.getJavascriptInterface("sonic")).goBack(0));
        bridge.start();
        bridge.join();
        assertEquals(0, web.getGoBackInvocations());                // 不在 JavaBridge 线程上动 WebView
        // The posted goBack reaches the WebView only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
