/*
 * Exposes native actions to the page shown in the WebView: the page calls the @JavascriptInterface
 * methods to open native screens (chat, image viewers, advice previews, sharing), start payments
 * and WeChat or Alipay login, sign out, and read or set unread counts. Results reach the page in
 * one of two ways: loading javascript: URLs that call page functions such as updateNum,
 * codeloginh5 and endUpload, or WebCallback.dispatch, which hands a type string and a data string
 * to the host. UI work from bridge calls is posted to the main looper or the WebView. uploadImages
 * and uploadImageBytes are plain public methods; each feeds its result to endUpload and then
 * dispatches uploadCompleted.
 */
package app.com.kk_patient.action;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.com.elvonia.alicloudpush.CloudPushManager;
import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.AdviceTempViewActivity;
import app.com.kk_patient.activity.AdviceViewActivity;
import app.com.kk_patient.activity.ConversationActivity;
import app.com.kk_patient.activity.ImageWebActivity;
import app.com.kk_patient.activity.LoginNewActivity;
import app.com.kk_patient.bean.AdviceViewMessage;
import app.com.kk_patient.bean.ShareBean;
import app.com.kk_patient.bean.UploadImageBean;
import app.com.kk_patient.bean.UploadImageData;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.bean.doctor.DoctorBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.BadgeUtil;
import app.com.kk_patient.util.CookieUtil;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.ImageSaver;
import app.com.kk_patient.util.PackageUtil;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.view.NormalDialog;
import app.com.kk_patient.wxapi.WXEntryActivity;

import com.alibaba.sdk.android.push.CommonCallback;
import com.example.lqqq.paylib.PayHelper;
import com.example.lqqq.paylib.PayListener;
import com.example.lqqq.paylib.PayManager;
import com.example.lqqq.paylib.PayResult;
import com.example.lqqq.paylib.bean.WeChatPayResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.chat.smacklib.MessageFactory;
import com.elvonia.chat.smacklib.SocketManager;
import com.elvonia.chat.smacklib.storage.DbManager;
import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.dao.MessageBeanDao;
import com.tencent.smtt.sdk.WebView;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.util.WeChatAuthHelper;
import com.jalrodor.lqqq.share.view.WeShareActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {

    /**
     * Target of every javascript: call back into the page, and reloaded after a successful patpay.
     */
    private WebView webView;
    /**
     * Host screen used as the Context for intents, dialogs and toasts; signOut and relogin finish
     * it.
     */
    private Activity activity;

    /**
     * Receives the events the bridge does not handle itself: goBack, urlName, phoneCall, contacts,
     * uploadMultipleImages and uploadCompleted.
     */
    private WebCallback callback;
    /**
     * Parser for JSON coming from the page or the server. HTML escaping is off, but that only
     * matters when serializing.
     */
    private Gson gson;
    private Gson scriptGson;
    /**
     * Time of the last viewer launch. It is shared by showImage, showImageWithMove and both
     * showImageWithMoveTime overloads, so a tap on any of them blocks the others for 1.5 s.
     * showImageCollect neither checks nor updates it.
     */
    private long lastClickTime;

    public WebJsBridge(Activity activity, WebView webView, WebCallback callback) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
        gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        scriptGson = new GsonBuilder().serializeNulls().create();
    }

    @JavascriptInterface
    public void toindex(String targetId) {
        // Opens the native conversation screen for targetId with request code 10000, so its result
        // returns to the host activity under that code.
        DebugLog.log("toindex", targetId);
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("targetId", targetId);
        activity.startActivityForResult(intent, 10000);
        activity.overridePendingTransition(R.anim.up_anime, R.anim.fade_out_anim);
    }

    @JavascriptInterface
    public void signOut() {
        // Tears down the session in a fixed order: chat socket, push account binding, WebView
        // cache, badge and stored prefs, then the login screen, the patientSignOut broadcast and
        // finishing this screen. Clearing happens before the login screen starts, so nothing from
        // the old account is left stored.
        DebugLog.log("signOut", "---");
        SocketManager.getInstance().disconnect();

        // Unbinding is asynchronous and its outcome is only logged, so sign-out goes on even if it
        // fails.
        CloudPushManager.getInstance().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                DebugLog.log("unbind success", s);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                DebugLog.log("unbindAccount fail", errorCode);

            }
        });
        // clearCache is posted to the WebView's thread because WebView methods must run on the UI
        // thread, not on the bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
            }
        });
        BadgeUtil.setBadgeNumber(activity, 0);
        // Clearing this file removes both the per-doctor unread counts and the badgeCount that
        // setBadge writes there.
        new PrefsWrapper("unreadMessages", Context.MODE_PRIVATE).clear();
        new PrefsWrapper("loginMessage", Context.MODE_PRIVATE).clear();
        new CookieUtil.AccountDao(KKApplication.instance).clear();
        Intent intent = new Intent(activity, LoginNewActivity.class);
        activity.startActivity(intent);
        //发送广播
        Intent intent2 = new Intent();
        intent2.setAction("patientSignOut");
        activity.sendBroadcast(intent2);
        activity.finish();
    }

    @JavascriptInterface
    public void relogin() {
        // Unlike signOut, only broadcasts patientOffline and finishes; nothing stored is cleared
        // here.
        Intent intent = new Intent("patientOffline");
        activity.sendBroadcast(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void patpay(String orderInfo) {
        // orderInfo goes to the pay library unchanged. Its callbacks post to the main looper
        // because dialogs need the UI thread.
        PayManager.getInstance().pay(activity, orderInfo, new PayListener.Callback() {
            @Override
            public void onSuccess(PayResult payResult) {
                //处理支付结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final NormalDialog dialog = new NormalDialog.Builder(activity).build();
                        dialog.setConfirmListener(new NormalDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Reloading after confirmation lets the page fetch and show the
                                // order's paid state.
                                webView.reload();
                            }
                        });
                        dialog.setTitleText(activity.getResources().getString(R.string.tips));
                        dialog.setMessageText(activity.getResources().getString(R.string.pay_success));
                        dialog.setConfirmText(activity.getResources().getString(R.string.confirm));
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure dialog has no confirm listener, so the page is not reloaded
                        // and the user can retry.
                        final NormalDialog dialog = new NormalDialog.Builder(activity).build();
                        dialog.setTitleText(activity.getResources().getString(R.string.tips));
                        dialog.setMessageText(activity.getResources().getString(R.string.pay_fail_tips));
                        dialog.setConfirmText(activity.getResources().getString(R.string.confirm));
                        dialog.show();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void weChatPay(String detail) {
        // detail must be JSON matching WeChatPayResponse. No result callback is registered, so any
        // payment outcome is handled outside this bridge.
        WeChatPayResponse response = new Gson().fromJson(detail, WeChatPayResponse.class);
        PayManager.getInstance().pay(activity, response);
    }


    @JavascriptInterface
    public void showImage(String[] imgUrl, int position, boolean canCollect) {
        // ignore repeated taps within 1.5 seconds
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < imgUrl.length; i++) {
            // Arrays become ArrayLists because Intent extras only take ArrayList for string lists.
            urls.add(imgUrl[i]);
        }
        Intent intent = new Intent(activity, ImageWebActivity.class);
        // Mode 2 is the plain viewer. Launched with startActivity, no result comes back.
        intent.putExtra("mode", 2);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("position", position);
        activity.startActivity(intent);
        lastClickTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void showImageCollect(String[] imgUrl, String[] imgAbbUrl, int position, boolean canCollect, String relaId) {
        // Has no double-tap guard, and unlike showImage passes canCollect, the thumbnail URLs and
        // relaId for the collect option.
        Intent intent = new Intent(activity, ImageWebActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("canCollect", canCollect);
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < imgUrl.length; i++) {
            urls.add(imgUrl[i]);
        }
        ArrayList<String> abbUrls = new ArrayList<>();
        for (int i = 0; i < imgAbbUrl.length; i++) {
            abbUrls.add(imgAbbUrl[i]);
        }
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("abbUrls", abbUrls);
        intent.putExtra("relaId", relaId);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void showImageWithMove(String[] imgUrl, String title, String[] imgIds, int position, String relaId, String targetId) {
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < imgUrl.length; i++) {
            urls.add(imgUrl[i]);
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < imgIds.length; i++) {
            ids.add(imgIds[i]);
        }
        Intent intent = new Intent(activity, ImageWebActivity.class);
        // Mode 1, with image ids and the chat targetId. Request code 10000 is the same one toindex
        // and the advice screens use.
        intent.putExtra("mode", 1);
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("ids", ids);
        intent.putExtra("relaId", relaId);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, 10000);
        lastClickTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void showImageWithMoveTime(String[] imgUrl, String title, String[] imgIds, int position, String relaId, String[] dates, String dirName) {
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < imgUrl.length; i++) {
            urls.add(imgUrl[i]);
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < imgIds.length; i++) {
            ids.add(imgIds[i]);
        }
        ArrayList<String> imgDates = new ArrayList<>();
        for (int i = 0; i < dates.length; i++) {
            imgDates.add(dates[i]);
        }
        Intent intent = new Intent(activity, ImageWebActivity.class);
        // Mode 0 adds per-image dates and a directory name and uses request code 10001, so the
        // host can tell these results apart from the 10000 flows.
        intent.putExtra("mode", 0);
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("ids", ids);
        intent.putStringArrayListExtra("dates", imgDates);
        intent.putExtra("relaId", relaId);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        intent.putExtra("dirName", dirName);
        activity.startActivityForResult(intent, 10001);
        lastClickTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void showImageWithMoveTime(String[] imgUrl, String title, String[] imgIds, int position, String relaId, String[] dates, String dirName, int[] deletes) {
        DebugLog.log("showImage3", imgUrl.toString() + "---" + title + "---" + imgIds.toString() + "---" + position + "---"
                + dates.length + "---" + dirName);
        if (System.currentTimeMillis() - lastClickTime < 1500) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < imgUrl.length; i++) {
            urls.add(imgUrl[i]);
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < imgIds.length; i++) {
            ids.add(imgIds[i]);
        }
        ArrayList<String> imgDates = new ArrayList<>();
        for (int i = 0; i < dates.length; i++) {
            imgDates.add(dates[i]);
        }

        ArrayList<Integer> deleteStatus = new ArrayList<>();
        for (int i = 0; i < deletes.length; i++) {
            deleteStatus.add(deletes[i]);
        }

        Intent intent = new Intent(activity, ImageWebActivity.class);
        intent.putExtra("mode", 0);
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("ids", ids);
        intent.putStringArrayListExtra("dates", imgDates);
        intent.putIntegerArrayListExtra("deletes", deleteStatus);
        intent.putExtra("relaId", relaId);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        intent.putExtra("dirName", dirName);
        activity.startActivityForResult(intent, 10001);
        lastClickTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void updateQuestionStatus(String doctorId, String patientId, String templateId, int questionStatus) {
        DebugLog.log("QuestionStatus", doctorId + "---" + patientId + "---" + templateId + "---" + questionStatus);
        // Loads every stored message of type question. Each one's local content is parsed back
        // into a Message so its ids can be compared.
        List<MessageBean> messageBeans = DbManager.getDaoSession().getMessageBeanDao().queryBuilder().where(MessageBeanDao
                .Properties.msgType.eq("question")).build().list();
        // Nothing stored means nothing to update; the page gets no reply either way.
        if (messageBeans == null || messageBeans.size() == 0) {
            return;
        }
        for (int i = 0; i < messageBeans.size(); i++) {
            Message saveMessage = new Gson().fromJson(
                    messageBeans.get(i).getMsg_content_local(), Message.class);
            // Only the first message matching template, doctor and patient is updated and saved,
            // then the method returns; later duplicates keep their old status.
            if (saveMessage.getTemplate_id().equals(templateId) &&
                    saveMessage.getDoctor_id().equals(doctorId) &&
                    saveMessage.getPatient_id().equals(patientId)) {
                // The parsed content is set back on the bean before saving, along with the new
                // question_status.
                messageBeans.get(i).setMsg_content(saveMessage);
                messageBeans.get(i).setQuestion_status(questionStatus);
                MessageFactory.saveMessage(messageBeans.get(i));
                return;
            }
        }
    }

    @JavascriptInterface
    public void goBack(int bool) {
        // The int is sent as text, e.g. 1 becomes "1"; the host decides what it means.
        callback.dispatch("goBack", String.valueOf(bool));
    }

    @JavascriptInterface
    public void share(String sharedMsg) {
        DebugLog.log("share", "-----");
        DebugLog.log("share", sharedMsg + "");
        // Local parser that hides the gson field of the same name; the anonymous callback below
        // uses this one.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        ShareBean shareBean = gson.fromJson(sharedMsg, ShareBean.class);
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setTitle(shareBean.getTitle());
        shareMessage.setDescription(shareBean.getDesc());
        shareMessage.setType("url");
        shareMessage.setWebPageUrl(shareBean.getLink());
        // Type 1 picks the share_to_doctor image; any other value, including 0, picks
        // share_to_patient.
        if (shareBean.getType() == 1) {
            shareMessage.setImageId(R.mipmap.share_to_doctor);
        } else {
            shareMessage.setImageId(R.mipmap.share_to_patient);
        }
        // Final so the callback can add the doctor fields to the same intent before starting the
        // share screen.
        final Intent intent = new Intent(activity, WeShareActivity.class);
        intent.putExtra("shareMessage", shareMessage);
        intent.putExtra("title", shareBean.getTitle());
        intent.putExtra("desc", shareBean.getDesc());
        intent.putExtra("codeUrl", shareBean.getLink());
        // 名字、头像、编号取登录医生的资料，与「我的」页的邀请卡片相同
        HttpClient.clear().post("https://h5.clinic.example/baseapi/doctor/querydrinfo", "", new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // The share screen starts only from onSuccess, so it opens only after the doctor
                // info request succeeds.
                Doctor doctor = gson.fromJson(body, DoctorBean.class).getData();
                intent.putExtra("avatar", doctor.getDrPhoto());
                // An empty or null nickname falls back to drName; e.g. nickname "" and drName "Li"
                // gives "Li".
                intent.putExtra("name", TextUtils.isEmpty(doctor.getNickname()) ? doctor.getDrName() : doctor.getNickname());
                intent.putExtra("code", doctor.getDrNo());
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void getPatientList(String[] docIds) {
        DebugLog.log("getPatientList", "-");
        // A null array skips the whole reply, so updateNum is not called.
        if (docIds != null) {
            final JSONObject json = new JSONObject();
            PrefsWrapper preferences = new PrefsWrapper("unreadMessages", Context.MODE_PRIVATE);
            for (int i = 0; i < docIds.length; i++) {
                // Unknown ids count as 0. Example: ids ["a","b"] with only a=3 stored sends
                // {"a":3,"b":0}. A repeated id just overwrites its own key.
                int num = preferences.getInt(docIds[i], 0);
                try {
                    json.put(docIds[i], num);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // JSONObject text is valid JS object literal syntax, so it is passed straight
                    // as the updateNum argument.
                    webView.loadUrl("javascript:updateNum(" + json.toString() + ")");
                }
            });
        }
    }

    @JavascriptInterface
    public void setBadge(int bagNum) {
        DebugLog.log("badge set", bagNum + "");
        PrefsWrapper preferences = new PrefsWrapper("unreadMessages", Context.MODE_PRIVATE);
        // Stores the count under badgeCount in the unread prefs file, then shows it on the
        // launcher icon.
        preferences.putInt("badgeCount", bagNum);
        BadgeUtil.setBadgeNumber(activity, bagNum);
    }

    @JavascriptInterface
    public void previewAdvice(String advice) {
        DebugLog.log("previewAdvice", advice);
        AdviceViewMessage adviceViewMessage = gson.fromJson(advice, AdviceViewMessage.class);
        // LongPreview and TempPreview open different screens; any other name does nothing.
        switch (adviceViewMessage.getName()) {
            case "LongPreview":
                startAdviceView(adviceViewMessage);
                break;
            case "TempPreview":
                startTempAdviceView(adviceViewMessage);
                break;
        }
    }

    /**
     * Copies the patient and diagnosis fields into extras and waits for a result under 10000.
     * startTempAdviceView is the same but opens the temporary advice screen.
     */
    private void startAdviceView(AdviceViewMessage message) {
        Intent intent = new Intent(activity, AdviceViewActivity.class);
        intent.putExtra("patName", message.getPatName());
        intent.putExtra("patAge", message.getPatAge());
        intent.putExtra("patGender", message.getPatGender());
        intent.putExtra("disease", message.getDisease());
        intent.putExtra("otherDis", message.getOtherDis());
        intent.putExtra("relaId", message.getRelaId());
        activity.startActivityForResult(intent, 10000);
    }

    private void startTempAdviceView(AdviceViewMessage message) {
        Intent intent = new Intent(activity, AdviceTempViewActivity.class);
        intent.putExtra("patName", message.getPatName());
        intent.putExtra("patAge", message.getPatAge());
        intent.putExtra("patGender", message.getPatGender());
        intent.putExtra("disease", message.getDisease());
        intent.putExtra("otherDis", message.getOtherDis());
        intent.putExtra("relaId", message.getRelaId());
        activity.startActivityForResult(intent, 10000);
    }

    @JavascriptInterface
    public void getUrlName(String url) {
        DebugLog.log("getUrlName", url);
        // The page reports its URL name; the host acts on it.
        callback.dispatch("urlName", url);
    }

    @JavascriptInterface
    public void loginAli(String info) {
        DebugLog.log("loginAli", info);
        if (PackageUtil.isAlipayInstalled(activity)) {
            PayHelper payHelper = PayHelper.getInstance();
            // authInfo returns its result map directly, so the code is read on this same call.
            // Only resultStatus "9000" counts as success; any other status shows the failure
            // toast.
            Map<String, String> result = payHelper.authInfo(activity, info);
            String resultStatus = result.get("resultStatus");
            if (resultStatus.equals("9000")) {
                String resultInfo = result.get("result");
                String authCode = payHelper.parseAuthCode(resultInfo);
                DebugLog.log("authCode", authCode + "-");
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        // The auth code is put inside single quotes in the JS call, so it goes to
                        // the page as a string argument.
                        webView.loadUrl("javascript:codeloginh5('alipay','" + authCode + "')");
                    }
                });
            } else {
                toastOnMain("授权失败，请重试");
            }
        } else {
            toastOnMain("请先安装支付宝！");
        }
    }

    @JavascriptInterface
    public void loginWeChat() {
        if (PackageUtil.isWeChatInstalled(activity)) {
            // 授权的 code 由 WXEntryActivity 交回本页面
            WXEntryActivity.setLoginCallback(new WXEntryActivity.WeChatLoginCallback() {
                @Override
                public void loginWithWechat(String code) {
                    webView.loadUrl("javascript:codeloginh5('wx','" + code + "')");
                }
            });
            WeChatAuthHelper.getInstance().sendAuthRequest(activity);
        } else {
            toastOnMain("请先安装微信！");
        }
    }

    // 桥方法在 JavaBridge 线程上，提示放到主线程
    private void toastOnMain(final String text) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @JavascriptInterface
    public void phoneCall(String tel) {
        // The number is passed through unchanged; the host places the call.
        callback.dispatch("phoneCall", tel);
    }

    @JavascriptInterface
    public void requestAddressBook() {
        // No data is sent; the host handles the contacts request.
        callback.dispatch("contacts", "");
    }

    @JavascriptInterface
    public void uploadMultipleImages(int num, boolean isCrop) {
        // Example: num 3, isCrop true dispatches {"num":3,"isCrop":true}. Dispatch sits inside the
        // try, so it is skipped if building the JSON fails.
        JSONObject json = new JSONObject();
        try {
            json.put("num", num);
            json.put("isCrop", isCrop);
            callback.dispatch("uploadMultipleImages", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void saveImage(String url) {
        DebugLog.log("save image", url);
        // ImageSaver does the save; nothing is reported back to the page.
        ImageSaver.getInstance().saveImage(activity, url);
    }

    @JavascriptInterface
    public void crashClear() {
        // Only logs; no state is cleared here.
        DebugLog.log("crashClear", "");
    }

    private boolean isAlipayInstalled(Context context) {
        // Alipay counts as installed when some activity can handle this alipays: URI; the bridge
        // itself calls PackageUtil.isAlipayInstalled instead.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static boolean isWeChatInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package for the WeChat package name; flags 0 means no extra
        // package details are loaded.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Implemented by the host. type names the event and data is its payload, which may be "".
     */
    public interface WebCallback {
        void dispatch(String type, String data);
    }

    public void uploadImages(List<String> path) {
        // The toast is made directly rather than via toastOnMain, so this method expects to be
        // called on the main thread.
        if (!HttpClient.isNetworkAvailable(KKApplication.instance)) {
            Toast.makeText(KKApplication.instance, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            return;
        }
        // The plain onSuccess and onError are left empty; all handling is in the OnMain variants,
        // which touch the WebView.
        HttpClient.getInstance().uploadImages(path, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
            }

            @Override
            public void onError(String code, String message) {
            }

            @Override
            public void onSuccessOnMain(String responseString) {
                UploadImageBean uploadImageBean = gson.fromJson(responseString, UploadImageBean.class);
                List<UploadImageData> data = uploadImageBean.getData();
                for (int i = 0; i < data.size(); i++) {
                    try {
                        // URLs are URL-encoded before serializing, e.g. "a b/c.png" becomes
                        // "a+b%2Fc.png". UTF-8 is a charset every JVM must support, so the catch
                        // is not reached.
                        data.get(i).setImageUrl(URLEncoder.encode(data.get(i).getImageUrl(), "utf-8"));
                        data.get(i).setImgAbbUrl(URLEncoder.encode(data.get(i).getImgAbbUrl(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The result goes to endUpload as a quoted JSON string, which the page must parse
                // itself.
                webView.loadUrl("javascript:endUpload('" +
                        scriptGson.toJson(uploadImageBean) + "')");
                // uploadCompleted is sent after success and also after an error, so the host hears
                // back whatever the outcome.
                callback.dispatch("uploadCompleted", "");
            }

            @Override
            public void onErrorOnMain(String code, String message) {
                callback.dispatch("uploadCompleted", "");
            }
        });
    }

    public void uploadImageBytes(byte[] bytes) {
        // A single image is wrapped in one-element lists to fit the multi-file upload call.
        List<byte[]> byteList = new ArrayList<>();
        byteList.add(bytes);
        List<String> fileNames = new ArrayList<>();
        // The name comes from the current time, e.g. 12345 ms gives "kk_patient12345.png"; two
        // uploads in the same millisecond get the same name.
        fileNames.add("kk_patient" + System.currentTimeMillis() + ".png");
        HttpClient.getInstance().uploadPngs(byteList, fileNames, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onError(String code, String message) {

            }

            @Override
            public void onSuccessOnMain(String responseString) {
                UploadImageBean uploadImageBean = gson.fromJson(responseString, UploadImageBean.class);
                List<UploadImageData> data = uploadImageBean.getData();
                for (int i = 0; i < data.size(); i++) {
                    try {
                        // Same handling as uploadImages: URL-encode both URLs, pass the result to
                        // endUpload, then dispatch uploadCompleted.
                        data.get(i).setImageUrl(URLEncoder.encode(data.get(i).getImageUrl(), "utf-8"));
                        data.get(i).setImgAbbUrl(URLEncoder.encode(data.get(i).getImgAbbUrl(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                webView.loadUrl("javascript:endUpload('" +
                        scriptGson.toJson(uploadImageBean) + "')");
                callback.dispatch("uploadCompleted", "");
            }

            @Override
            public void onErrorOnMain(String code, String message) {
                callback.dispatch("uploadCompleted", "");
            }
        });
    }
}
