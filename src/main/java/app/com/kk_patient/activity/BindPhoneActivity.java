/*
 * Binds a phone number to the account given by the "type" and "userId" intent extras. The user
 * asks for an SMS code, which is sent only for a number SpanUtils accepts; a successful request
 * starts a 60-second countdown that keeps the retrieve button disabled. "Next" posts type, phone,
 * userId and code, and a successful reply yields a code that is handed to
 * LoginPresenter.loginWithCode. Failures show the server's message when the body has one, or a
 * fixed message otherwise. A receiver for the "patientDestroy" broadcast closes the screen; it is
 * registered in initData and unregistered, along with cancelling the timer, in onDestroy.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.action.LoginPresenter;
import app.com.kk_patient.bean.login.AuthWx;
import app.com.kk_patient.bean.login.AuthWxBean;
import app.com.kk_patient.bean.net.BaseResponseBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.SpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout phoneContainer;
    private LinearLayout codeContainer;
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView retrieveButton;
    private TextView nextButton;
    private LoginPresenter loginManager;
    private CountDownTimer countDownTimer;
    private BindPhoneFinishReceiver receiver;

    private String bindType;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so the extras and receiver exist; initListeners must follow
        // initViews because it uses the views found there.
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        receiver = new BindPhoneFinishReceiver();
        IntentFilter intentFilter = new IntentFilter("patientDestroy");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);

        loginManager = new LoginPresenter(BindPhoneActivity.this);
        // Either extra is null if the starting Intent lacks it.
        bindType = intent.getStringExtra("type");
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.bind_toolbar);
        phoneContainer = (LinearLayout) findViewById(R.id.lr_phone);
        codeContainer = (LinearLayout) findViewById(R.id.lr_code);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        codeIcon = (ImageView) findViewById(R.id.iv_code);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        retrieveButton = (TextView) findViewById(R.id.tv_retrieve);
        nextButton = (TextView) findViewById(R.id.tv_next);
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On focus the phone row gets the focused background and an indigo icon; on losing focus
        // it goes back to the normal background and gray. Tinting needs API 21, so older devices
        // change only the background.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneContainer.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = phoneIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    phoneContainer.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = phoneIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        // Same focus styling as the phone row, applied to the code row.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeContainer.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = codeIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    codeContainer.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = codeIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        // Both buttons go to onClick, which chooses the action by view id.
        nextButton.setOnClickListener(this);
        retrieveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Reads both fields at click time; bindPhone validates them.
                bindPhone(bindType, userId, phoneInput.getText().toString(), codeInput.getText().toString());
                break;
            case R.id.tv_retrieve:
                requestVerifyCode(phoneInput.getText().toString());
                break;
            default:
                break;
        }
    }

    private void requestVerifyCode(String tel) {
        // The number is checked before any request is made, so an invalid number gets a toast and
        // no network call.
        if (!SpanUtils.isPhoneNumber(tel)) {
            Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", tel);
            // Only the ...OnMain callbacks do work here; onSuccess and onError are left empty.
            HttpClient.clear().postJsonChecked("https://api.clinic.example/ptapi/patient/AuthCode/getAuthenticationCode", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String result) {
                    startCountdown();
                }

                @Override
                public void onErrorOnMain(String errorCode, String result) {
                    // An empty code, "-1" or "-2" is shown as a network problem; any other code
                    // means the server replied, so its body is parsed for a message.
                    if (TextUtils.isEmpty(errorCode) || errorCode.equals("-1") || errorCode.equals("-2")) {
                        Toast.makeText(BindPhoneActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        // Gson returns null for an empty body, which the null check below turns
                        // into the fixed fallback toast.
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        if (responseBean != null && responseBean.getMessage() != null) {
                            Toast.makeText(BindPhoneActivity.this, responseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BindPhoneActivity.this, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(String errorCode, String result) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*用户绑定手机号*/
    private void bindPhone(String type, String userId, String phone, String code) {
        // Only checks that both fields are non-empty; the phone format is not rechecked here.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            Toast.makeText(BindPhoneActivity.this, "请输入手机号和验证码！", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing "type" or "userId"
            // extra leaves that key out of the body.
            jsonObject.put("type", type);
            jsonObject.put("phone", phone);
            jsonObject.put("userId", userId);
            jsonObject.put("code", code);
            HttpClient.clear().postJsonChecked("https://api.clinic.example/baseapi/doctor/v1/alipay/alipayRegister", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // The reply's data object carries the code that loginManager uses to log in;
                    // the success toast is shown separately in onSuccessOnMain.
                    AuthWxBean authWxBean = gson.fromJson(result, AuthWxBean.class);
                    AuthWx authWx = authWxBean.getData();
                    loginManager.loginWithCode(authWx.getCode());
                }

                @Override
                public void onSuccessOnMain(String result) {
                    Toast.makeText(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onErrorOnMain(String errorCode, String result) {
                    // Same error mapping as the code request, with a binding-failed fallback.
                    if (TextUtils.isEmpty(errorCode) || errorCode.equals("-1") || errorCode.equals("-2")) {
                        Toast.makeText(BindPhoneActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        if (responseBean != null && responseBean.getMessage() != null) {
                            Toast.makeText(BindPhoneActivity.this, responseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BindPhoneActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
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
        // 60 s countdown ticking each second; the button stays disabled until onFinish, so a new
        // code cannot be requested during that time. A timer still running is cancelled first.
        if (countDownTimer != null) {
            // Without this, two timers would both write to the button and the label would jump
            // between their counts.
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                retrieveButton.setEnabled(false);
                // Integer division floors the remaining time: 59,400 ms left shows 59.
                retrieveButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                retrieveButton.setEnabled(true);
                retrieveButton.setText("重新获取");

            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (receiver != null) {
            // Matches the registration in initData; unregistering the same receiver twice would
            // throw, so the field is cleared.
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes this screen when a "patientDestroy" broadcast arrives, so the login flow can close
     * it from elsewhere.
     */
    class BindPhoneFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BindPhoneActivity.this.finish();
        }
    }
}
