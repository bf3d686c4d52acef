/*
 * Screen where the user types the SMS code for the number in the "phoneNum" extra. The countdown
 * starts in onCreate, with no request made first, so the resend button is locked from the moment
 * the screen opens. When VerificationCodeView reports a complete code, tel and code go to the
 * registration endpoint, and the returned data string is passed to LoginPresenter.loginWithCode.
 * Resend posts the number to a separate SMS endpoint and restarts the countdown on success. A
 * "patientDestroy" broadcast closes the screen; the receiver and the timer are released in
 * onDestroy.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.action.LoginPresenter;
import app.com.kk_patient.bean.DataString;
import app.com.kk_patient.bean.net.BaseResponseBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.view.VerificationCodeView;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeActivity extends BaseActivity implements VerificationCodeView.OnCodeFinishListener {
    private Toolbar toolbar;
    private VerificationCodeView codeView;
    private LoginPresenter loginManager;
    private String phone;
    private TextView resendButton;
    private CountDownTimer countDownTimer;
    private CodeFinishReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first so phone and the receiver are set; initListeners needs the views
        // from initViews; the countdown uses resendButton, so it comes last.
        initData();
        initViews();
        initListeners();
        startCountdown();
    }

    @Override
    protected void initData() {
        receiver = new CodeFinishReceiver();
        IntentFilter intentFilter = new IntentFilter("patientDestroy");
        registerReceiver(receiver, intentFilter);

        // Null when the extra is missing; requestSmsCode treats that as empty and refuses to send.
        phone = getIntent().getStringExtra("phoneNum");
        loginManager = new LoginPresenter(CodeActivity.this);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.code_toolbar);
        codeView = (VerificationCodeView) findViewById(R.id.ver_code);
        resendButton = (TextView) findViewById(R.id.re_get);
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The activity is the listener: a finished code goes through onCodeFinish into
        // registerDoctor.
        codeView.setOnCodeFinishListener(CodeActivity.this);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode(phone);
            }
        });
    }

    private void registerDoctor(String tel, String sms) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", tel);
            jsonObject.put("code", sms);
            HttpClient.clear().postJsonChecked("https://api.clinic.example/baseapi/v2/register/drReg", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // The reply's data is a plain string used directly as the login code.
                    DataString dataString = gson.fromJson(result, DataString.class);
                    loginManager.loginWithCode(dataString.getData());
                }

                @Override
                public void onErrorOnMain(String errorCode, String result) {
                    // An empty code, "-1" or "-2" is reported as a network problem; otherwise the
                    // server's message is shown, falling back to a login-failed text.
                    if (TextUtils.isEmpty(errorCode) || errorCode.equals("-1") || errorCode.equals("-2")) {
                        Toast.makeText(CodeActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        if (responseBean != null && responseBean.getMessage() != null) {
                            Toast.makeText(CodeActivity.this, responseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CodeActivity.this, "登录失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String result) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCodeFinish(String code) {
        registerDoctor(phone, code);
    }

    private void requestSmsCode(String tel) {
        // Only emptiness is checked here, not the number's format.
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(CodeActivity.this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", tel);
            HttpClient.clear().postJsonChecked("https://api.clinic.example/baseapi/restpw/getsms", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onSuccessOnMain(String result) {
                    // The countdown restarts only after the server accepts the request, so a
                    // failed request leaves the button enabled.
                    startCountdown();
                }

                @Override
                public void onErrorOnMain(String errorCode, String result) {
                    if (TextUtils.isEmpty(errorCode) || errorCode.equals("-1") || errorCode.equals("-2")) {
                        Toast.makeText(CodeActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        if (responseBean != null && responseBean.getMessage() != null) {
                            Toast.makeText(CodeActivity.this, responseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CodeActivity.this, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String result) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送验证码倒计时
     */
    private void startCountdown() {
        // 60 s in 1 s steps; the button stays disabled until onFinish enables it again.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                // The remaining seconds are floored: 42,700 ms left shows 42 before the suffix.
                resendButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText("重新获取");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating the button after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (receiver != null) {
            // Matches the registration in initData.
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes this screen when a "patientDestroy" broadcast arrives.
     */
    class CodeFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CodeActivity.this.finish();
        }
    }
}
