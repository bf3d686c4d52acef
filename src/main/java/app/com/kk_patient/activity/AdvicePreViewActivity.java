/*
 * Shows a web page in a WebView, using the URL passed in the "advicePreviewUrl" extra. Each time a
 * page finishes loading, JavaScript is injected that sets a localStorage flag and adds a viewport
 * meta tag. If both the "key" and "pid" extras are present, the injected script also switches the
 * page's router to that route. A JsBridge object is exposed to the page so the page can close the
 * activity or step back through its history.
 */
package app.com.kk_patient.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.com.kk_patient.R;

public class AdvicePreViewActivity extends BaseActivity {
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initListeners, because initListeners ends by loading url.
        // initViews must also come first, because initListeners uses webView.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.advice_preview);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("advicePreviewUrl");
    }

    @Override
    protected void initListeners() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.loadUrl("javascript:window.localStorage.setItem('hierarchy', 1)");
                webView.loadUrl("javascript:var script = document.createElement('meta');" +
                        "script.name = 'viewport';script.content=" +
                        "\"width=device-width, initial-scale=1.0," +
                        "maximum-scale=2.0, minimum-scale=0.5, user-scalable=yes\"" +
                        ";document.getElementsByTagName('head')[0].appendChild(" +
                        "script);");

                Intent intent = getIntent();
                String key = intent.getStringExtra("key");
                String pid = intent.getStringExtra("pid");
                if (key != null && pid != null) {
                    // The route name comes from key and the query comes from pid, and both pass
                    // through escapeJs first. For example, a pid of a'b is written as a\'b inside
                    // the quoted literal. The route call is skipped when either extra is missing.
                    webView.loadUrl("javascript:window.drh5.$router.replace({name: '" + escapeJs(key) + "',query: {pid:'" + escapeJs(pid) + "'}})");
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null leaves the WebView to fetch every resource itself.
                return null;
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // On API 21 and later this overload passes the request URL to the String overload,
                // so both API levels share one decision.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
        };
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);//h5 接本地存储，已打开
        settings.setAppCacheEnabled(true);//h5  接缓存，已打开
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // Text zoom is fixed at 100%, so the system font scale does not resize page text.
        settings.setTextZoom(100);
        settings.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        JsBridge jsBridge = new JsBridge();
        // The page reaches JsBridge as window.sonic. On API 17 and later, only methods marked
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(jsBridge, "sonic");
        // The page is loaded last, so the client and all settings are already in place for the
        // first request.
        webView.loadUrl(url);
    }

    // 转义反斜杠和单引号，避免参数破坏拼入的 JS 字符串
    private static String escapeJs(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public class JsBridge {
        @JavascriptInterface
        public void goBack(int accurate) {
            // A value of 1 closes the activity at once. Any other value steps back in the WebView
            // history, and the activity closes only when there is no history left.
            if (accurate == 1) {
                finish();
            } else {
                // The page calls on the JavaBridge thread; the WebView is used on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
            }

        }
    }
}
