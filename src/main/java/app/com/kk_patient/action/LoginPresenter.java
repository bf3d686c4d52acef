/*
 * Drives the sign-in flows started from a host activity: requesting a phone verification code,
 * username and password login, Alipay and WeChat authorization, and exchanging a server-issued
 * code for a session. Password login and code login both parse session data and pass it to
 * handleLoginSuccess, which binds push, starts the IM service, stores the credentials and then
 * calls navigateHome. navigateHome fetches the profile, opens the home screen and finishes the
 * host. The Alipay and WeChat routes run in two stages: the provider's auth code is posted to the
 * server, then a 200 status continues to loginWithCode while 305 opens phone binding. The
 * presenter holds the host activity and one Gson shared by its callbacks, and registers itself as
 * the WeChat login receiver when constructed.
 */
package app.com.kk_patient.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.activity.BaseActivity;
import app.com.kk_patient.activity.BindPhoneActivity;
import app.com.kk_patient.activity.CodeActivity;
import app.com.kk_patient.activity.HomeActivity;
import app.com.kk_patient.activity.UrlWebActivity;
import app.com.kk_patient.bean.DataString;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.bean.doctor.DoctorBean;
import app.com.kk_patient.bean.login.AuthResponse;
import app.com.kk_patient.bean.login.AuthResponseBean;
import app.com.kk_patient.bean.login.CertCheckBean;
import app.com.kk_patient.bean.login.LoginMsg;
import app.com.kk_patient.bean.login.LoginMsgBean;
import app.com.kk_patient.bean.net.BaseResponseBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.PackageUtil;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.SpanUtils;
import app.com.kk_patient.service.IMConnectionService;
import app.com.kk_patient.wxapi.WXEntryActivity;

import com.alibaba.sdk.android.push.CommonCallback;
import com.example.lqqq.paylib.PayHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrodor.lqqq.share.util.WeChatAuthHelper;
import app.com.elvonia.alicloudpush.CloudPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the WeChat callback so that WXEntryActivity can hand the WeChat auth code to
 * loginWithWechat on this instance.
 */
public class LoginPresenter implements WXEntryActivity.WeChatLoginCallback {
    /**
     * Context for every toast, intent and service start here; navigateHome also reads its
     * launching intent and finishes it.
     */
    private BaseActivity activity;
    /**
     * Shared parser for response bodies; disabling HTML escaping and serializing nulls only change
     * how Gson writes JSON, so for the fromJson calls here it parses like a default Gson.
     */
    private Gson gson;

    public LoginPresenter(BaseActivity activity) {
        this.activity = activity;
        gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        // From construction on, this instance receives the WeChat auth code until another
        // registration replaces it.
        WXEntryActivity.setLoginCallback(this);
    }
    //发送验证码
    public void sendVerifyCode(String phone) {
        // An invalid number only shows a toast; no request is made.
        if (!SpanUtils.isPhoneNumber(phone)) {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        //向后台发送此手机号
        JSONObject jsonObject = new JSONObject();
        try {
            // Request body is a single field, {"tel": phone}.
            jsonObject.put("tel", phone);
            // The code screen is opened only from onResponse; onSuccess and onMessage are empty,
            // so nothing else reacts to the reply.
            HttpClient.clear().postJson("https://api.example/baseapi/doctor/getCode", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String oStr) {
                }

                @Override
                public void onMessage(String code, String oStr) {
                }

                @Override
                public void onResponse(String oStr) {
                    //┏━━━━━━验证码发送成功逻辑━━━━━━━━┓
                    Intent intent = new Intent(activity, CodeActivity.class);
                    // CodeActivity receives the number under the key "phoneNum".
                    intent.putExtra("phoneNum", phone);
                    activity.startActivity(intent);
                    //┗━━━━━━验证码发送成功逻辑━━━━━━━━┛
                }

                @Override
                public void onFailure(String code, String oStr) {
                    // Failures are split by code: empty, "-1" or "-2" count as network errors and
                    // show a fixed text; any other code, e.g. "500" with body {"message":"too
                    // frequent"}, has its body parsed and its message shown, falling back to the
                    // fixed text when no message is present.
                    if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                        //网络异常
                        Toast.makeText(activity, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                    } else { // 服务器响应异常
                        BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                            Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // If the body cannot be built, the error is only logged; no request is sent and the
            // user sees nothing.
            e.printStackTrace();
        }
    }
    //通过手机号得密码登录
    public void loginByPassword(String username, String password) {
        // Credentials are sent as form fields "username" and "password", not as JSON.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        HttpClient.clear().postForm("https://api.example/auth/login", params, new ResponseCallback() {
            @Override
            public void onSuccess(String oStr) {
                // Builds a new Gson with the same settings as the shared one, unwraps the data of
                // LoginMsgBean and passes it on, the same steps loginWithCode takes.
                LoginMsg loginMsg = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().fromJson(oStr, LoginMsgBean.class).getData();
                handleLoginSuccess(loginMsg);
            }

            @Override
            public void onMessage(String code, String oStr) {
            }

            @Override
            public void onFailure(String code, String oStr) {
                // Same error split as in sendVerifyCode, with a wrong-phone-or-password text as
                // the fallback.
                if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                    //网络异常
                    Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                } else { // 服务器响应异常
                    BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "手机号或密码错误，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    //获取支付宝授权参数
    public void fetchAlipayAuthParam() {
        // Posts an empty body; the server returns the Alipay request parameter string in the data
        // field.
        HttpClient.clear().postJson("https://api.example/baseapi/doctor/v1/alipay/findRequestUrlParam", "", new ResponseCallback() {
            @Override
            public void onSuccess(String oStr) {
                DataString dataString = gson.fromJson(oStr, DataString.class);
                String param = dataString.getData();
                // An empty or null parameter ends the flow silently, without a toast.
                if (!TextUtils.isEmpty(param)) {
                    authorizeAlipay(param);
                }
            }

            @Override
            public void onMessage(String code, String oStr) {
            }

            @Override
            public void onFailure(String code, String oStr) {
                if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                    Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                } else {
                    BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "获取授权码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    //支付宝授权
    public void authorizeAlipay(String authParam) {
        // Toasts in this method are posted through a main-looper Handler so they are shown on the
        // UI thread whichever thread runs authorizeAlipay.
        if (PackageUtil.isAlipayInstalled(activity)) {
            PayHelper payHelper = PayHelper.getInstance();
            Map<String, String> result = payHelper.pay(activity, authParam);
            // Only result status "9000" is taken as success; the auth code is then parsed from the
            // "result" entry and sent to the server.
            if (result.get("resultStatus").equals("9000")) {
                String authCode = payHelper.parseAuthCode(result.get("result"));
                loginWithAlipay(authCode);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "授权失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(activity, "请先安装支付宝！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    //支付宝授权码登录
    public void loginWithAlipay(String authCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Request body is {"auth_code": authCode}, the same shape the WeChat login posts.
            jsonObject.put("auth_code", authCode);
            HttpClient.clear().postJson("https://api.example/baseapi/doctor/v1/alipay/alipayLogin", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String oStr) {
                    AuthResponse authResponse = gson.fromJson(oStr, AuthResponseBean.class).getData();
                    // Status 200 carries a login code that loginWithCode exchanges for a session;
                    // 305 means the account needs a phone number; any other status leaves the user
                    // on the current screen with no message.
                    if (authResponse.getStatus() == 200) {
                        //跳转主界面或已登录
                        loginWithCode(authResponse.getCode());
                    } else if (authResponse.getStatus() == 305) {
                        //跳绑定手机号界面
                        Intent intent = new Intent(activity, BindPhoneActivity.class);
                        // BindPhoneActivity receives the account type and user id under the keys
                        // "type" and "userId".
                        intent.putExtra("type", authResponse.getType());
                        intent.putExtra("userId", authResponse.getUserId());
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onMessage(String code, String oStr) {
                }

                @Override
                public void onFailure(String code, String oStr) {
                    // Same error split as the other requests, falling back to a generic login
                    // failure text.
                    if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                        //网络异常
                        Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else { // 服务器响应异常
                        BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                            Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //微信授权
    public void authorizeWechat() {
        // The WeChat result does not come back here; WXEntryActivity delivers it to
        // loginWithWechat through the callback set again here, as a page may have set its own.
        if (PackageUtil.isWeChatInstalled(activity)) {
            //跳转回调在 WXEntryActivity
            WXEntryActivity.setLoginCallback(this);
            // Returns at once; the auth code arrives later through WXEntryActivity calling
            // loginWithWechat.
            WeChatAuthHelper.getInstance().sendAuthRequest(activity);
        } else {
            // Without WeChat installed, only a toast is shown and no auth request is sent.
            Toast.makeText(activity, "请先安装微信！", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Entry point used by WXEntryActivity once WeChat returns an auth code; mirrors
     * loginWithAlipay but posts to the WeChat login endpoint.
     */
    @Override
    public void loginWithWechat(String authCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth_code", authCode);
            HttpClient.clear().postJson("https://api.example/baseapi/doctor/v1/wx/wxLogin", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String oStr) {
                    AuthResponse authResponse = gson.fromJson(oStr, AuthResponseBean.class).getData();
                    // Same status handling as the Alipay flow: 200 continues to code login, 305
                    // opens phone binding, others do nothing.
                    if (authResponse.getStatus() == 200) {
                        //跳转主界面或已登录
                        loginWithCode(authResponse.getCode());
                    } else if (authResponse.getStatus() == 305) {
                        //跳绑定手机界面
                        Intent intent = new Intent(activity, BindPhoneActivity.class);
                        intent.putExtra("type", authResponse.getType());
                        intent.putExtra("userId", authResponse.getUserId());
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onMessage(String code, String oStr) {
                }

                @Override
                public void onFailure(String code, String oStr) {
                    if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                        //网络异常
                        Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else { // 服务器响应异常
                        BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                            Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            // Fallback text when the server gives no message, for example when the
                            // WeChat code is rejected without one.
                            Toast.makeText(activity, "授权失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //通过登录凭证登录
    public void loginWithCode(String code) {
        // The code from the third-party login response is sent as the single form field "code".
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        HttpClient.clear().postForm("https://api.example/auth/codeLogin", params, new ResponseCallback() {
            @Override
            public void onSuccess(String oStr) {
                // Parses the session the same way as loginByPassword, so every successful login
                // goes through handleLoginSuccess.
                LoginMsg loginMsg = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().fromJson(oStr, LoginMsgBean.class).getData();
                handleLoginSuccess(loginMsg);
            }

            @Override
            public void onMessage(String code, String oStr) {
            }

            @Override
            public void onFailure(String code, String oStr) {
                if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                    //网络异常
                    Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                } else { // 服务器响应异常
                    BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    //登录成功
    public void handleLoginSuccess(final LoginMsg loginMsg) {
        // Push binding is keyed by the user id and runs asynchronously; the steps below do not
        // wait for it.
        CloudPushManager.getInstance().bindAccount(loginMsg.getId(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // The device is registered with the server only after push binding succeeds; if
                // binding fails, the failure is only logged.
                DebugLog.log("onSuccess bind", s);
                //绑定设备
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", loginMsg.getId());
                    // The device record sends userId, a fixed type "Android" and the push device
                    // id.
                    jsonObject.put("type", "Android");
                    jsonObject.put("deviceId", CloudPushManager.getInstance().getDeviceId());
                    // The reply to device registration is ignored; both callback methods are
                    // empty.
                    HttpClient.clear().postJson("https://api.example/msgapi/messenger/userBindToDevice", jsonObject.toString(), new ResponseCallback() {
                        @Override
                        public void onSuccess(String oStr) {
                        }

                        @Override
                        public void onMessage(String code, String oStr) {
                        }
                    });
                } catch (JSONException e) {
                    // A body that cannot be built only logs the error, so the device stays
                    // unregistered without any notice.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Push binding failure is only logged; login still continues.
                DebugLog.log("---onFailed login", errorCode + "---" + errorMessage);
            }
        });
        //IM服务登录
        Intent loginMsgService = new Intent(activity, IMConnectionService.class);
        loginMsgService.putExtra("userAccount", loginMsg.getUsername());
        loginMsgService.putExtra("token", loginMsg.getToken());
        activity.startService(loginMsgService);
        //存储登录信息
        PrefsWrapper loginMessage = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE);
        loginMessage.putString("userId", loginMsg.getId());
        loginMessage.putString("userAccount", loginMsg.getUsername());
        loginMessage.putString("token", loginMsg.getToken());
        loginMessage.putString("userName", loginMsg.getName());
        // The home screen is not opened here; navigateHome first loads the profile and opens it
        // from that reply.
        navigateHome();
    }
    //跳转主界面
    private void navigateHome() {
        // Posts an empty body; the profile reply is parsed into a Doctor and handed to
        // HomeActivity as "data".
        HttpClient.clear().postJson("https://api.example/baseapi/doctor/querydrinfo", "", new ResponseCallback() {
            @Override
            public void onSuccess(String oStr) {
            }

            @Override
            public void onMessage(String code, String oStr) {

            }

            @Override
            public void onResponse(String oStr) {
                // Calls the base handler before doing its own work, unlike the onResponse in
                // sendVerifyCode.
                super.onResponse(oStr);
                Doctor dr = gson.fromJson(oStr, DoctorBean.class).getData();
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("data", dr);
                // When the host was launched with an intent and AppConfig.loggedIn is set, its
                // action and its push, messageId and targetId extras are copied to the home
                // intent. Clearing the flag afterwards means only this one navigation gets them;
                // with the flag false, home opens with the profile only.
                if (activity.getIntent() != null && AppConfig.loggedIn) {
                    intent.setAction(activity.getIntent().getAction());
                    intent.putExtra("push", activity.getIntent().getStringExtra("push"));
                    intent.putExtra("messageId", activity.getIntent().getStringExtra("messageId"));
                    intent.putExtra("targetId", activity.getIntent().getStringExtra("targetId"));
                    AppConfig.loggedIn = false;
                }
                activity.startActivity(intent);
                // Sends the "patientDestroy" broadcast to any receiver registered for it, then
                // finishes the host so it is not left behind the home screen.
                activity.sendBroadcast(new Intent("patientDestroy"));
                activity.finish();
            }

            @Override
            public void onFailure(String code, String oStr) {
                if (TextUtils.isEmpty(code) || code.equals("-1") || code.equals("-2")) {
                    //网络异常
                    Toast.makeText(activity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                } else { // 服务器响应异常
                    BaseResponseBean baseResponseBean = gson.fromJson(oStr, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // On profile failure a toast is shown and the host stays open, so the user
                        // remains signed in but on the login screen.
                        Toast.makeText(activity, "信息加载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    //用户是否验证医生
    public void checkCertification() {
        // Posts an empty body; the reply's checked value decides whether the certification page
        // opens.
        HttpClient.clear().postJson("https://api.example/baseapi/doctor/queryexaminfo", "", new ResponseCallback() {
            @Override
            public void onSuccess(String oStr) {
            }

            @Override
            public void onMessage(String code, String oStr) {

            }

            @Override
            public void onResponse(String oStr) {
                // Any value other than 1 opens the web page, e.g. 0 opens it and 1 does nothing;
                // no failure callback is set here.
                if (gson.fromJson(oStr, CertCheckBean.class).getData().getChecked() != 1) {
                    Intent intent = new Intent(activity, UrlWebActivity.class);
                    // The current time is appended as a query value, so each page URL differs from
                    // the last.
                    intent.putExtra("param_url", "https://api.example/?time=" + System.currentTimeMillis());
                    // Extras passed to UrlWebActivity: display mode 2, the click time, and a fixed
                    // push payload.
                    intent.putExtra("param_mode", 2);
                    intent.putExtra("clickTime", System.currentTimeMillis());
                    // The "patientPush" action and the "push" extra are passed to UrlWebActivity
                    // along with the URL.
                    intent.setAction("patientPush");
                    intent.putExtra("push", "{name:'renzheng'}");
                    activity.startActivity(intent);
                }
            }
        });
    }
}
