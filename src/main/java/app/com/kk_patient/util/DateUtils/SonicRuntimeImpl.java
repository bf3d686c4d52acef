/*
 * Gives the Sonic SDK runtime its platform hooks. Logging goes through android.util.Log, cookies
 * through the WebView CookieManager, and the user agent is read from PrefsJsonStore under
 * "key_ua". It also builds WebResourceResponse objects, runs tasks on new threads and places the
 * cache directory on external storage. The SDK calls these methods: showToast and notifyError do
 * nothing, and isNetworkValid and isSonicUrl return true for any input.
 */
package app.com.kk_patient.util.DateUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import app.com.kk_patient.util.PrefsJsonStore;

import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {


    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void log(String tag, int level, String message) {
        // Levels other than INFO and ERROR, such as WARN or VERBOSE, fall through the default
        // label into Log.d.
        switch (level) {
            default:
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
        }
    }

    @Override
    public String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // Returns false without touching the cookie store when the URL is empty or the list is
        // null or empty. Otherwise it sets each cookie string in list order and returns true.
        if (!TextUtils.isEmpty(url) && cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getUserAgent() {
        // Returns whatever string was stored under "key_ua", read through the application context.
        return PrefsJsonStore.getString(context.getApplicationContext(), "key_ua");
    }

    @Override
    public String getCurrentUserAccount() {
        return "sonic-demo-master";
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, encoding, data);
        // setResponseHeaders exists only from API 21, so on older devices the headers map is
        // dropped and only the MIME type, encoding and body reach the WebView.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webResourceResponse.setResponseHeaders(headers);
        }
        return webResourceResponse;
    }

    @Override
    public void postTaskToThread(Runnable task, long delayMillis) {
        // Each call starts a fresh thread named "SonicThread" that runs the task at once.
        Thread thread = new Thread(task, "SonicThread");
        thread.start();
    }

    @Override
    public File getSonicCacheDir() {
        // Builds a "sonic" directory under the external storage root; trim strips surrounding
        // whitespace from the path, and mkdir creates only this last level, so it needs the root
        // to exist.
        File sonicParent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sonic/");
        sonicParent = new File(sonicParent.getPath().trim());
        if (!sonicParent.exists()) {
            sonicParent.mkdir();
        }
        return sonicParent;
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }
}
