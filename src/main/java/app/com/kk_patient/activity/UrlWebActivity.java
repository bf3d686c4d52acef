/*
 * Hosts a web page in a WebView and serves the page's requests to the native side. initViews finds
 * the views, and initListeners configures the WebView, registers the bridge as "sonic", and loads
 * "param_url". Each finished load stores the app version in localStorage and, on the first load
 * only, replaces the page route with getRoute's value. Bridge calls are posted to the main thread
 * and handled in handle, which may start other screens whose results return to onActivityResult by
 * request code. Image uploads go pickImages, onActivityResult, cropOrUpload, then upload or the
 * cropped-bytes path.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.com.kk_patient.R;
import app.com.kk_patient.action.WebJsBridge;
import app.com.kk_patient.util.AppVersion;
import app.com.kk_patient.util.ImageSaver;
import app.com.kk_patient.view.UploadImageDialog;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 页面容器：X5 WebView 加载 "param_url"，以 "sonic" 挂上 WebJsBridge；页面第一次加载完后
 * 跳到 intent 带来的路由（action "patientPush" 取 "push"，"patientOpen" 取 "jsBody"）。
 * 页面经 WebJsBridge.dispatch 发来的请求（返回、标题、拨号、通讯录、上传图片）在这里处理。
 */
public class UrlWebActivity extends BaseActivity implements WebJsBridge.WebCallback {
    protected WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebJsBridge jsBridge;
    private UploadImageDialog photoPickDialog;
    /**
     * Set from the page's isCrop on each pick request. cropOrUpload clears it when it starts
     * cropping, so a later pick is cropped only if asked again.
     */
    private boolean cropAfterPick;
    // 路由只在第一次加载完成时发送，reload 后页面停在当前路由
    private boolean routed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.url_toolbar);
        setSupportActionBar(toolbar);
        // The native title is hidden. titleView is filled instead from the page's urlName
        // requests.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.url_title);
        progressBar = (ProgressBar) findViewById(R.id.url_progress);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initListeners() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        // The bridge gets this activity as its callback, which is how page calls reach dispatch.
        jsBridge = new WebJsBridge(this, webView, this);
        webView.addJavascriptInterface(jsBridge, "sonic");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Runs after every finished load, so localStorage receives the version name again
                // after each reload.
                webView.loadUrl("javascript:window.localStorage.setItem('version','" + AppVersion.getVersionName() + "')");
                String route = getRoute();
                if (route != null && !routed) {
                    routed = true;
                    // The route string is inserted verbatim as the argument, so it must be a JS
                    // object literal. For example, {name:'x'} becomes $router.replace({name:'x'}).
                    webView.loadUrl("javascript:window.drh5.$router.replace(" + route + ")");
                }
            }
        });
        // Loaded last so that the clients and the bridge set above are in place for the first
        // page.
        webView.loadUrl(getIntent().getStringExtra("param_url"));
    }

    /**
     * 交给 $router.replace 的路由对象（JS 字面量），没有时为 null
     */
    protected String getRoute() {
        Intent intent = getIntent();
        if ("patientPush".equals(intent.getAction())) {
            return intent.getStringExtra("push");
        } else if ("patientOpen".equals(intent.getAction())) {
            return intent.getStringExtra("jsBody");
        }
        return null;
    }

    @Override
    public void dispatch(final String type, final String data) {
        // 页面调用来自 JS 线程，切回主线程处理
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handle(type, data);
            }
        });
    }

    /**
     * Request types not listed here are ignored.
     */
    private void handle(String type, String data) {
        switch (type) {
            case "goBack":
                // 1 直接关闭，其它值先在历史中后退
                if (!"1".equals(data) && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case "urlName":
                titleView.setText(data);
                break;
            case "phoneCall":
                // ACTION_DIAL only fills in the dialer and does not place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data)));
                break;
            case "contacts":
                // 没有通讯录权限时先申请，授权后页面再次请求
                if (!checkPermission(Manifest.permission.READ_CONTACTS)) {
                    requestPermission(new String[]{Manifest.permission.READ_CONTACTS}, 3);
                    break;
                }
                // Request code 100 returns to onActivityResult, which expects result code 100
                // along with name and number extras.
                startActivityForResult(new Intent(this, ContactsActivity.class), 100);
                break;
            case "uploadMultipleImages":
                try {
                    JSONObject json = new JSONObject(data);
                    // Expects JSON such as {"num":3,"isCrop":false}. Bad JSON or a missing key is
                    // only printed, and no dialog opens.
                    pickImages(json.getInt("num"), json.getBoolean("isCrop"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "uploadCompleted":
                // The page reports that an upload has ended, which hides the bar that upload
                // showed.
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 选图：相册（多于一张时用 CustomAlbumActivity）或拍照，结果回到 onActivityResult
     */
    private void pickImages(final int maxSize, boolean isCrop) {
        cropAfterPick = isCrop;
        photoPickDialog = new UploadImageDialog(this);
        // Only requests for more than one image replace the dialog's local-pick action with the
        // multi-select album, whose paths come back under 1005.
        if (maxSize > 1) {
            photoPickDialog.setOnLocalPickListener(new UploadImageDialog.OnLocalPickListener() {
                @Override
                public void onPick() {
                    Intent albumIntent = new Intent(UrlWebActivity.this, CustomAlbumActivity.class);
                    albumIntent.putExtra("maxSize", maxSize);
                    startActivityForResult(albumIntent, 1005);
                }
            });
        }
        photoPickDialog.show();
    }

    /**
     * 需要裁剪时先进 CropActivity（结果 1003 为字节），否则直接上传
     */
    private void cropOrUpload(String path) {
        // Assumes pickImages has already created the dialog. Without cropping, the single path is
        // wrapped in a list for upload.
        photoPickDialog.dismiss();
        if (cropAfterPick) {
            cropAfterPick = false;
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("url", path);
            startActivityForResult(intent, 1003);
        } else {
            List<String> paths = new ArrayList<>();
            paths.add(path);
            upload(paths);
        }
    }

    private void upload(List<String> paths) {
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until the page sends uploadCompleted.
        jsBridge.uploadImages(paths);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000:
            case 10001:
                // 聊天、图片页返回后刷新页面
                webView.reload();
                break;
            case 100:
                if (resultCode == 100 && data != null) {
                    JSONObject contact = new JSONObject();
                    try {
                        contact.put("name", data.getStringExtra("name"));
                        contact.put("number", data.getStringExtra("number"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The contact object is written as a JS literal, for example
                    // endAddressBook({"name":"A","number":"123"}).
                    webView.loadUrl("javascript:endAddressBook(" + contact + ")");
                }
                break;
            case 1001:
                // Turns the returned content URI into a file path through its DATA column.
                if (data != null && data.getData() != null) {
                    Cursor cursor = getContentResolver().query(data.getData(),
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    cursor.moveToFirst();
                    String path = cursor.getString(0);
                    cursor.close();
                    cropOrUpload(path);
                }
                break;
            case 1002:
                if (photoPickDialog != null && photoPickDialog.getImageFile() != null
                        && photoPickDialog.getImageFile().exists()) {
                    // The captured photo is added to the gallery before it is cropped or uploaded.
                    ImageSaver.insertToGallery(this, photoPickDialog.getImageFile().getPath(),
                            photoPickDialog.getImageFile().getName());
                    cropOrUpload(photoPickDialog.getImageFile().getPath());
                }
                break;
            case 1003:
                if (data != null && data.getByteArrayExtra("bytes") != null) {
                    // Cropped images come back as bytes rather than a path, so they go through
                    // uploadImageBytes.
                    progressBar.setVisibility(View.VISIBLE);
                    jsBridge.uploadImageBytes(data.getByteArrayExtra("bytes"));
                }
                break;
            case 1005:
                if (data != null && data.getStringArrayListExtra("imageUrls") != null) {
                    // Album results skip cropping even when isCrop was set.
                    photoPickDialog.dismiss();
                    upload(data.getStringArrayListExtra("imageUrls"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first, and the activity closes only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
