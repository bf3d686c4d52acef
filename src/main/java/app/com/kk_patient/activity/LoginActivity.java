/*
 * Hosts the web login page in a WebView and connects it to native login, push binding, image
 * viewing and image upload. Page script calls the JsBridge methods registered under the name
 * sonic. Native code answers by loading javascript: URLs that call page functions such as
 * codeloginh5, deleteImg and endUpload. loginSuccess stores the cookie and account fields, binds
 * the push account, starts the IM service and queries the doctor profile, then opens HomeActivity
 * and finishes. Pickers and viewers are started with startActivityForResult, and onActivityResult
 * routes their results by request code, sharing photoPickDialog and cropAfterPick with the bridge
 * methods that opened them.
 */
package app.com.kk_patient.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.action.WebJsBridge;
import app.com.kk_patient.bean.UploadImageBean;
import app.com.kk_patient.bean.UploadImageData;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.bean.doctor.DoctorBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.service.IMConnectionService;
import app.com.kk_patient.util.AppVersion;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.ImageSaver;
import app.com.kk_patient.util.PackageUtil;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.view.UploadImageDialog;
import app.com.kk_patient.wxapi.WXEntryActivity;

import app.com.elvonia.alicloudpush.CloudPushManager;
import com.alibaba.sdk.android.push.CommonCallback;
import com.example.lqqq.paylib.PayHelper;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalrodor.lqqq.share.util.WeChatAuthHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the WeChat login callback so the auth code from WXEntryActivity comes back through
 * loginWithWechat.
 */
public class LoginActivity extends BaseActivity implements WXEntryActivity.WeChatLoginCallback {

    private WebView webView;
    private FrameLayout loadingFrame;
    private ProgressBar urlLoadingBar;
    private ProgressBar uploadLoadingBar;
    private TextView loadingFailView;
    /**
     * The Intent that started this activity. It is read only after login, to copy push extras to
     * HomeActivity.
     */
    private Intent launchIntent;
    /**
     * Time of the last image viewer launch in milliseconds. Both showImage methods ignore calls
     * made within 1500 ms of it.
     */
    private long lastImageShowTime;
    /**
     * Dialog from the most recent uploadImages or uploadMultipleImages call. onActivityResult
     * dismisses it and, for request code 1002, reads its image file.
     */
    private UploadImageDialog photoPickDialog;

    /**
     * Set by uploadMultipleImages. When true, the next picked image goes to CropActivity under
     * request 1003 instead of straight to upload, and the flag is then cleared.
     */
    private boolean cropAfterPick;
    /**
     * Starts true so a page that finishes without any reported error hides the loading frame. It
     * is set false when the page itself fails to load and reset only by a tap on the failure view.
     */
    private boolean pageLoadSucceeded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance so the WeChat auth result is delivered to loginWithWechat.
        WXEntryActivity.setLoginCallback(this);
        // launchIntent is captured before initViews starts loading the page, so it is already set
        // whenever loginSuccess runs.
        initData();
        initViews();
    }

    @Override
    protected void initData() {
        launchIntent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored, so launchIntent keeps the extras of the first launch.
        super.onNewIntent(intent);

    }

    @Override
    protected void initViews() {
        loadingFrame = (FrameLayout) findViewById(R.id.loading_frame);
        urlLoadingBar = (ProgressBar) findViewById(R.id.url_loading);
        uploadLoadingBar = (ProgressBar) findViewById(R.id.upload_loading);
        loadingFailView = (TextView) findViewById(R.id.loading_fail);
        webView = (WebView) findViewById(R.id.wv_webview);
        // Tapping the failure text resets the flag and reloads the page. onPageFinished then hides
        // the loading frame unless the main frame fails again.
        loadingFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageLoadSucceeded = true;
                urlLoadingBar.setVisibility(View.VISIBLE);
                webView.reload();
                loadingFailView.setVisibility(View.GONE);
            }
        });

        webView.setWebViewClient(new PageWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Removes this interface name before the page's own bridge is added, so script sees only
        // the sonic bridge from this activity.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Exposes the @JavascriptInterface methods of JsBridge to page script under the name
        // sonic.
        webView.addJavascriptInterface(new JsBridge(), "sonic");
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The WebView stores neither passwords nor form data.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Fixed at 100 percent, so the system font size setting does not rescale the page.
        webSettings.setTextZoom(100);//设置字体大小
        // This is the only URL loaded directly. Later navigation comes from the page itself or
        // from reload.
        webView.loadUrl("https://h5.clinic.example/");
    }

    /**
     * Uses pageLoadSucceeded to decide whether a finished load hides the loading frame or leaves
     * it up for the failure view.
     */
    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            DebugLog.log("onPageFinished", url + "-" + pageLoadSucceeded);

            // Runs on every finished load, including reloads, and writes the app version name into
            // the page's localStorage under the key version.
            webView.loadUrl("javascript:window.localStorage.setItem('version','" + AppVersion.getVersionName() + "')");
            // Only on devices whose Build.MANUFACTURER matches this name, asks the page to run its
            // updateApplicationIconBadgeNumber function.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                webView.loadUrl("javascript:updateApplicationIconBadgeNumber()");
            }

            // When the page itself failed, the loading frame stays up so the delayed failure view
            // can cover the page.
            if (pageLoadSucceeded) {
                loadingFrame.setVisibility(View.GONE);
                urlLoadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Forwards the request-based overload to the URL overload so both share one decision.
            // The URL overload returns null, so the WebView loads every resource itself.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 图片、脚本等子资源加载失败时页面本身已加载，不算失败
            if (!request.isForMainFrame()) {
                return;
            }
            // Clearing the flag here keeps the onPageFinished that follows from hiding the loading
            // frame.
            pageLoadSucceeded = false;
            // Posted to the main looper with a 5000 ms delay. When it fires, the runnable does not
            // recheck pageLoadSucceeded; it shows the frame and failure text and hides the
            // progress bar.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingFrame.setVisibility(View.VISIBLE);
                    loadingFailView.setVisibility(View.VISIBLE);
                    urlLoadingBar.setVisibility(View.GONE);
                }
            }, 5000);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses leave pageLoadSucceeded unchanged. Only a main-frame
            // onReceivedError clears it.
            super.onReceivedHttpError(view, request, errorResponse);

        }
    }

    @Override
    public void loginWithWechat(String code) {
        // Passes the WeChat auth code to the page's codeloginh5 with the provider tag 'wx', the
        // same function loginAli calls with 'alipay'.
        webView.loadUrl("javascript:codeloginh5('wx','" + code + "')");
    }

    /**
     * Methods called from page script. The ones that touch views or start a dialog switch to the
     * main thread through runOnUiThread or a main-looper Handler.
     */
    class JsBridge {

        /** 桥方法运行在 JavaBridge 线程上，Toast 要到主线程显示 */
        private void showToast(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }

        @JavascriptInterface
        public void loginSuccess(final String userAccount, final String userId, final String userName, final String
                token) {
            DebugLog.log("---loginSuccess", userAccount + "---" + userId + "---" + userName + "---" + token);
            //保存登录cookie
            String cookie = CookieManager.getInstance().getCookie("https://h5.clinic.example/?time=" + System
                    .currentTimeMillis());
            // Stores the WebView's cookie for the site in the loginMessage prefs under the key
            // cookie, the same file the account fields are written to below.
            new PrefsWrapper("loginMessage", MODE_PRIVATE).putString("cookie", cookie);
            //绑定推送账号
            CloudPushManager.getInstance().bindAccount(userId, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    DebugLog.log("onSuccess bind", s);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("userId", userId);
                        obj.put("type", "Android");
                        obj.put("deviceId", CloudPushManager.getInstance().getDeviceId());

                        // After a successful bind, sends the userId, the platform name and the
                        // push device id to the server. Both outcomes of this request are ignored.
                        HttpClient.clear().postJsonChecked("https://h5.clinic.example/msgapi/messenger/userBindToDevice",
                                obj.toString(),
                                new ResponseCallback() {
                                    @Override
                                    public void onSuccess(String data) {

                                    }

                                    @Override
                                    public void onError(String err_code, String err_msg) {

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    DebugLog.log("---onFailed login", errorCode + "---" + errorMessage);
                }
            });
            // The service receives the IM account and its token as extras.
            Intent intent = new Intent(LoginActivity.this, IMConnectionService.class);
            intent.putExtra("userAccount", userAccount);
            intent.putExtra("token", token);
            startService(intent);

            // A second wrapper over the same loginMessage file used for the cookie.
            PrefsWrapper userPrefs = new PrefsWrapper("loginMessage", MODE_PRIVATE);
            userPrefs.putString("userId", userId);
            //userAccount是IM帐号，userId是普通id
            userPrefs.putString("userAccount", userAccount);
            userPrefs.putString("token", token);
            userPrefs.putString("userName", userName);

            // Sent with an empty body. Only onSuccessOnMain acts on the reply, so on an error the
            // user stays on the login page.
            HttpClient.clear().postJsonChecked("https://h5.clinic.example/baseapi/doctor/querydrinfo", "",
                    new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String data) {
                    DoctorBean doctorBean = gson.fromJson(data, DoctorBean.class);
                    Doctor doctor = doctorBean.getData();
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    intent.putExtra("data", doctor);
                    // Push extras are forwarded only while AppConfig.loggedIn is set. The flag is
                    // then cleared, so a later login in the same process does not forward them
                    // again.
                    if (launchIntent != null && AppConfig.loggedIn) {
                        DebugLog.log("pushIntent", launchIntent.getAction());
                        intent.setAction(launchIntent.getAction());
                        intent.putExtra("push", launchIntent.getStringExtra("push"));
                        intent.putExtra("messageId", launchIntent.getStringExtra("messageId"));
                        intent.putExtra("targetId", launchIntent.getStringExtra("targetId"));
                        AppConfig.loggedIn = false;
                    }

                    startActivity(intent);
                    // finish removes the login screen, so Back from HomeActivity does not return
                    // to it.
                    finish();
                }

                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onError(String err_code, String err_msg) {

                }
            });

        }


        @JavascriptInterface
        public void loginAli(final String orderInfo) {
            DebugLog.log("loginAli", orderInfo);
            if (PackageUtil.isAlipayInstalled(LoginActivity.this)) {
                PayHelper helper = PayHelper.getInstance();
                Map<String, String> map = helper.authInfo(LoginActivity.this, orderInfo);
                String resultStatus = map.get("resultStatus");

                // Only the status 9000 is treated as success.
                if (resultStatus.equals("9000")) {
                    // The auth code is parsed out of the result string and passed to codeloginh5
                    // with the provider tag 'alipay'.
                    final String authCode = helper.parseAuthCode(map.get("result"));
                    DebugLog.log("authCode", authCode + "-");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:codeloginh5('alipay','" + authCode + "')");
                        }
                    });
                } else {
                    // Any other status shows a toast only; the page is not notified.
                    showToast("\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
            } else {
                showToast("\u8bf7\u5148\u5b89\u88c5\u652f\u4ed8\u5b9d\uff01");
            }
        }

        @JavascriptInterface
        public void loginWeChat() {
            if (PackageUtil.isWeChatInstalled(LoginActivity.this)) {
                // The auth result returns through WXEntryActivity to loginWithWechat.
                WeChatAuthHelper.getInstance().sendAuthRequest(LoginActivity.this);
            } else {
                showToast("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\uff01");
            }

        }

        @JavascriptInterface
        public void showImage(String[] imgUrls, int position, boolean delete) {
            //app查看图片地址 参数 图片列表
            DebugLog.log("---showImage", imgUrls.length + "-" + position);
            // Drops calls made within 1500 ms of the last launch. For example, a call 1000 ms
            // after the previous open is ignored, so a double tap opens only one viewer.
            if (System.currentTimeMillis() - lastImageShowTime < 1500.0) {
                return;
            }
            ArrayList<String> urlList = new ArrayList<>();
            for (int i = 0; i < imgUrls.length; i++) {
                urlList.add(imgUrls[i]);
            }
            Intent imgIntent = new Intent(LoginActivity.this, ImageWebActivity.class);
            imgIntent.putExtra("mode", 0);
            imgIntent.putStringArrayListExtra("urls", urlList);
            imgIntent.putExtra("position", position);
            imgIntent.putExtra("canDelete", delete);
            // Request code 1: the viewer's indexList result becomes deleteImg calls on the page.
            startActivityForResult(imgIntent, 1);
            // The timestamp is taken only after a launch, so ignored calls do not extend the
            // window.
            lastImageShowTime = System.currentTimeMillis();
        }

        @JavascriptInterface
        public void showImageWithLoad(String[] imgUrls, String galleryTitle, String[] loadUrls, int position) {
            //app查看图片地址 参数 图片列表 列表标题 重新加载的图片列表
            DebugLog.log("showImageWithLoad", gson.toJson(imgUrls) + "---" + gson.toJson(loadUrls));
            if (System.currentTimeMillis() - lastImageShowTime < 1500.0) {
                return;
            }
            ArrayList<String> urlList = new ArrayList<>();
            for (int i = 0; i < imgUrls.length; i++) {
                urlList.add(imgUrls[i]);
            }
            // The reload list is passed to the viewer as the ids extra.
            ArrayList<String> retryIds = new ArrayList<>();
            for (int i = 0; i < loadUrls.length; i++) {
                retryIds.add(loadUrls[i]);
            }
            Intent imgIntent = new Intent(LoginActivity.this, ImageWebActivity.class);
            imgIntent.putExtra("mode", 1);
            imgIntent.putStringArrayListExtra("urls", urlList);
            imgIntent.putStringArrayListExtra("ids", retryIds);
            imgIntent.putExtra("title", galleryTitle);
            imgIntent.putExtra("position", position);
            // Request code 3: the viewer's result code 10001 reloads the whole page.
            startActivityForResult(imgIntent, 3);
            lastImageShowTime = System.currentTimeMillis();

        }

        @JavascriptInterface
        public void uploadImages() {
            // The dialog is built on the UI thread. Its album pick opens CustomAlbumActivity with
            // no maxSize extra.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photoPickDialog = new UploadImageDialog(LoginActivity.this);
                    photoPickDialog.setOnLocalPickListener(new UploadImageDialog.OnLocalPickListener() {
                        @Override
                        public void onPick() {
                            Intent albumIntent = new Intent(LoginActivity.this, CustomAlbumActivity.class);
                            // The album selection returns under request code 1005.
                            startActivityForResult(albumIntent, 1005);
                        }
                    });
                    photoPickDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void uploadMultipleImages(final int maxSize, boolean cropAfterPick) {
            LoginActivity.this.cropAfterPick = cropAfterPick;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photoPickDialog = new UploadImageDialog(LoginActivity.this);
                    // The album listener is installed only when maxSize is greater than 1, and it
                    // passes maxSize to the album.
                    if (maxSize > 1) {
                        photoPickDialog.setOnLocalPickListener(new UploadImageDialog.OnLocalPickListener() {
                            @Override
                            public void onPick() {
                                Intent albumIntent = new Intent(LoginActivity.this, CustomAlbumActivity.class);
                                albumIntent.putExtra("maxSize", maxSize);
                                startActivityForResult(albumIntent, 1005);
                            }
                        });
                    }

                    photoPickDialog.show();
                }
            });
        }

    }

    /**
     * Returns true when some activity resolves the alipays scheme URI, that is, when
     * resolveActivity gives a non-null ComponentName.
     */
    private boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Scans every installed package for the WeChat package name. Returns false when the list is
     * null or holds no match.
     */
    public static boolean isWeChatInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> info = pm.getInstalledPackages(0);
        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                String pn = info.get(i).packageName;
                if (pn.equals("com.tencent.mm"))
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 is the viewer with deletions, 3 the viewer with reload, 1001 a content
        // Uri pick, 1002 photoPickDialog's image file, 1003 crop bytes, 1005 album paths.
        switch (requestCode) {

            case 1:
                // Each index in indexList becomes one deleteImg call, in list order. For example,
                // [0, 2] produces deleteImg('0') and then deleteImg('2').
                if (data != null && data.getIntegerArrayListExtra("indexList") != null) {

                    ArrayList<Integer> deleteIndexs = data.getIntegerArrayListExtra("indexList");
                    if (deleteIndexs != null) {
                        for (int i = 0; i < deleteIndexs.size(); i++) {
                            webView.loadUrl("javascript:deleteImg('" + deleteIndexs.get(i) + "')");
                        }
                    }
                }

                break;

            case 3:
                if (resultCode == 10001) {
                    webView.reload();
                }
                break;

            case 1002: {
                // Success is judged by whether the file exists, not by resultCode.
                if (photoPickDialog.getImageFile().exists()) {
                    photoPickDialog.dismiss();

                    if (cropAfterPick) {
                        Intent intent = new Intent(LoginActivity.this, CropActivity.class);
                        intent.putExtra("url", photoPickDialog.getImageFile().getPath());
                        startActivityForResult(intent, 1003);
                        cropAfterPick = false;
                    } else {
                        List<String> imageList = new ArrayList<>();
                        imageList.add(photoPickDialog.getImageFile().getPath());
                        uploadLoadingBar.setVisibility(View.VISIBLE);
                        uploadImageList(imageList);
                    }
                    // Runs in both branches, so the file is added to the gallery whether it was
                    // sent to crop or uploaded.
                    ImageSaver.insertToGallery(LoginActivity.this, photoPickDialog.getImageFile().getPath(),
                            photoPickDialog.getImageFile().getName());
                }
            }
            break;

            case 1001: {
                if (data != null && data.getData() != null) {
                    photoPickDialog.dismiss();
                    Uri uri = data.getData();
                    ContentResolver cr = getContentResolver();
                    // Resolves the content Uri to a file path through the DATA column, because
                    // uploadImageList and CropActivity take paths.
                    Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();

                    if (cropAfterPick) {
                        Intent intent = new Intent(LoginActivity.this, CropActivity.class);
                        intent.putExtra("url", path);
                        startActivityForResult(intent, 1003);
                        cropAfterPick = false;
                        // Returning here skips the upload. The cropped bytes come back under
                        // request 1003.
                        return;
                    }

                    List<String> imageList = new ArrayList<>();
                    imageList.add(path);
                    uploadLoadingBar.setVisibility(View.VISIBLE);
                    uploadImageList(imageList);
                }
            }
            break;
            case 1003:
                // CropActivity's bytes are uploaded and handed to the page's endUpload as the
                // bridge's crop path does.
                if (data != null && data.getByteArrayExtra("bytes") != null) {
                    uploadLoadingBar.setVisibility(View.VISIBLE);
                    new WebJsBridge(this, webView, new WebJsBridge.WebCallback() {
                        @Override
                        public void dispatch(String type, String result) {
                            uploadLoadingBar.setVisibility(View.GONE);
                        }
                    }).uploadImageBytes(data.getByteArrayExtra("bytes"));
                }
                break;
            case 1005:
                // The album returns paths in imageUrls, and they are all uploaded in one request.
                if (data != null && data.getStringArrayListExtra("imageUrls") != null) {
                    photoPickDialog.dismiss();
                    ArrayList<String> imageUrls = data.getStringArrayListExtra("imageUrls");
                    uploadLoadingBar.setVisibility(View.VISIBLE);
                    uploadImageList(imageUrls);
                }
                break;
        }
    }

    /**
     * Uploads the local paths in one request and URL-encodes each returned image URL and thumbnail
     * URL. It then passes the whole response as JSON to the page's endUpload. With no network it
     * shows a toast and returns before any request is made.
     */
    public void uploadImageList(List<String> imageList) {

        if (!HttpClient.isNetworkAvailable(KKApplication.instance)) {
            Toast.makeText(KKApplication.instance, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38", Toast.LENGTH_LONG).show();
            return;
        }

        HttpClient.clear().uploadImages(imageList, new ResponseCallback() {

            @Override
            public void onSuccessOnMain(String data) {
                UploadImageBean uploadImageBean = gson.fromJson(data, UploadImageBean.class);
                List<UploadImageData> imageList = uploadImageBean.getData();
                for (int i = 0; i < imageList.size(); i++) {
                    try {
                        imageList.get(i).setImageUrl(URLEncoder.encode(imageList.get(i).getImageUrl(), "utf-8"));
                        imageList.get(i).setImgAbbUrl(URLEncoder.encode(imageList.get(i).getImgAbbUrl(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Serializes the whole bean after the loop, so the page receives the encoded URLs.
                webView.loadUrl("javascript:endUpload('" + gson.toJson(uploadImageBean) + "')");
                uploadLoadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onErrorOnMain(String err_code, String err_msg) {
                // On error only the progress bar is hidden; the page is not told.
                uploadLoadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(String err_code, String err_msg) {

            }
        });
    }


}
