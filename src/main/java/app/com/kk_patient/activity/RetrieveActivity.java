/*
 * Runs the password-recovery screen, where the user enters a phone number, asks for an SMS code
 * and then checks that code with the server. Taps on the two text buttons all go through onClick,
 * which reads the current input text and calls either requestSmsCode or submitCode. A successful
 * SMS request starts a one-minute countdown that keeps the resend button disabled. A successful
 * code check opens ResetActivity and passes the phone number and code on to it. Both requests
 * share the same error handling, which shows either a network message, the server's message or a
 * fixed fallback.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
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
import app.com.kk_patient.bean.net.BaseResponseBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.SpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页
 */

public class RetrieveActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView resendText;
    private TextView nextText;
    /**
     * Holds the one resend countdown that is running, if any; startCountdown replaces it and
     * onDestroy cancels it and clears it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before listeners are attached, because initListeners
        // dereferences every field that initViews assigns.
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.re_toolbar);
        phoneLayout = findViewById(R.id.linear_phone);
        codeLayout = findViewById(R.id.linear_code);
        phoneIcon = findViewById(R.id.iv_phone);
        codeIcon = findViewById(R.id.iv_code);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        resendText = findViewById(R.id.tv_retrieve);
        nextText = findViewById(R.id.tv_next);
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // While a field has focus, its row switches to the focused background and its icon is
        // tinted indigo; losing focus restores the normal background and a gray icon. The code
        // field below follows the same rule.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable phoneDrawable = phoneIcon.getDrawable();
                    // Drawable.setTint only exists from API 21, so older devices get the
                    // background change without the icon tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        phoneDrawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    phoneLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable phoneDrawable = phoneIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        phoneDrawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable codeDrawable = codeIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        codeDrawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    codeLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable codeDrawable = codeIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        codeDrawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        // Both buttons use this activity as their listener, so onClick tells them apart by view
        // id.
        nextText.setOnClickListener(this);
        resendText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The inputs are read at click time, so whatever text is in the fields at that moment is
        // what gets sent.
        switch (v.getId()) {
            case R.id.tv_next:
                // 验证验证码
                submitCode(phoneInput.getText().toString(), codeInput.getText().toString());
                break;
            case R.id.tv_retrieve:
                requestSmsCode(phoneInput.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     *  重设短信验证码
     *  */
    private void requestSmsCode(String phone) {
        // An invalid number stops the request here, so no network call is made and the countdown
        // does not start.
        if (!SpanUtils.isPhoneNumber(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("tel", phone);
            // The body is a JSON object with the single key "tel". Only the onSuccessOnMain and
            // onErrorOnMain overrides act; the other two callbacks are left empty.
            HttpClient.clear().postJsonChecked("https://h5.example/baseapi/restpw/getsms", object.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String result) {
                    // 开启倒计时
                    startCountdown();
                }

                @Override
                public void onErrorOnMain(String errorCode, String errorMsg) {
                    // An empty code, "-1" or "-2" counts as a network failure. Any other code
                    // means errorMsg holds the server's JSON body.
                    if (TextUtils.isEmpty(errorCode) || errorCode.equals("-1") || errorCode.equals("-2")) {
                        Toast.makeText(RetrieveActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        // If errorMsg does not parse to a message, the fixed fallback toast below
                        // is shown instead.
                        BaseResponseBean bean = gson.fromJson(errorMsg, BaseResponseBean.class);
                        if (bean != null && bean.getMessage() != null) {
                            Toast.makeText(RetrieveActivity.this, bean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            // 获取失败，请重试
                            Toast.makeText(RetrieveActivity.this, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  验证验证码是否正确
     *  */
    private void submitCode(String tel, String code) {
        // Both a valid phone number and a non-empty code are needed; if either is missing, one
        // toast covers both cases.
        if (!SpanUtils.isPhoneNumber(tel) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入正确手机号和验证码！", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("tel", tel);
            object.put("code", code);
            // Sends "tel" and "code" together; this screen stays on the back stack, so backing out
            // of the reset page returns here.
            HttpClient.clear().postJsonChecked("https://h5.example/baseapi/doctor/codecheck", object.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // 验证通过，进入重设密码页
                    Intent intent = new Intent(RetrieveActivity.this, ResetActivity.class);
                    // ResetActivity gets the same tel and code that passed the check, under the
                    // extra keys "tel" and "code".
                    intent.putExtra("tel", tel);
                    intent.putExtra("code", code);
                    startActivity(intent);
                }

                @Override
                public void onErrorOnMain(String errorCode, String errorMsg) {
                    // Errors are classed the same way as in requestSmsCode; only the fallback text
                    // differs.
                    if (TextUtils.isEmpty(errorCode) || errorCode.equals("-1") || errorCode.equals("-2")) {
                        Toast.makeText(RetrieveActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        BaseResponseBean bean = gson.fromJson(errorMsg, BaseResponseBean.class);
                        if (bean != null && bean.getMessage() != null) {
                            Toast.makeText(RetrieveActivity.this, bean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            // 验证码过期或错误
                            Toast.makeText(RetrieveActivity.this, "验证码过期或错误", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the server accepts an SMS request, so a failed request leaves the resend
     * button enabled.
     */
    private void startCountdown() {
        // 一分钟计时器，先停掉上一次的
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A 60000 ms total with 1000 ms ticks gives about sixty label updates before onFinish.
        // Cancelling the old timer first stops two timers from writing the label, and stops an
        // older onFinish from re-enabling the button early.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled inside onTick, so it only becomes disabled once the first
                // tick has run.
                resendText.setEnabled(false);
                // Integer division drops the remainder: with 45500 ms left, 45500/1000 = 45, so
                // the label shows "(45)".
                resendText.setText("重新获取(" + millisUntilFinished/1000 + ")");
            }

            @Override
            public void onFinish() {
                // Re-enabling here is what lets the user ask for another code after the minute is
                // up.
                resendText.setEnabled(true);
                resendText.setText("重新获取");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after the activity is destroyed; setting the
        // field to null matches the null checks in startCountdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
