/*
 * Drives the login screen: one click handler serves every button, each login path is gated behind
 * a stored consent flag, and the actual login work is handed to a LoginPresenter. onCreate runs
 * initData, initViews, initListeners and then the consent dialog, in that order. This order means
 * the receiver, the presenter and any relogin dialog exist before the views are looked up and the
 * listeners attached. The consent flag lives in the isFirstUse preferences under isCheckProtocol;
 * it is read in three places and written only from onClick. A broadcast with the patientDestroy
 * action closes this screen.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.action.LoginPresenter;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.SpanUtils;
import app.com.kk_patient.view.NormalDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView tipsText;
    private Button confirmButton;
    private TextView modeText;
    private TextView forgotText;
    private TextView protocolText;
    private LinearLayout aliLayout;
    private LinearLayout wechatLayout;
    private ImageView aliImage;
    private ImageView wechatImage;
    private View passwordLine;
    private AppCompatCheckBox protocolCheck;

    /**
     * Only toggleLoginMode changes this value, and the confirm branch of onClick reads it to pick
     * sendVerifyCode or loginByPassword. Any other value makes confirm do nothing after its
     * checks.
     */
    private int loginMode = 0;     // 0-验证码登录  1-密码登录
    private LoginPresenter loginService; //登录
    /**
     * Kept in a field so onDestroy can unregister the same instance that initData registered.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initListeners must follow initViews because it calls setOnClickListener on the fields
        // that initViews assigns; calling it first would throw a NullPointerException.
        initData();
        initViews();
        initListeners();
        // Runs last and can stack on top of the relogin dialog that initData may show, since the
        // two checks are independent.
        showProtocolDialog();
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; any broadcast carrying the patientDestroy
        // action reaches FinishReceiver and finishes this activity.
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("patientDestroy");
        registerReceiver(finishReceiver, intentFilter);
        loginService = new LoginPresenter(this);

        Intent intent = getIntent();
        if (intent != null) {
            // TextUtils.isEmpty is true for a null action, so the equals call below is never made
            // on null.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("reLogin")) {
                    //登录失效
                    showReloginDialog();
                }
            }
        }
    }

    private void showProtocolDialog() {
        // Reads the same flag that onClick writes. Once any login path has passed the consent gate
        // with the box ticked, this dialog no longer appears on later launches.
        PrefsWrapper isFirstUsePrefs = new PrefsWrapper("isFirstUse", MODE_PRIVATE);
        if (!isFirstUsePrefs.getBoolean("isCheckProtocol", false)) {
            NormalDialog normalDialog = new NormalDialog.Builder(this).build();
            normalDialog.setTitleText("\u7528\u6237\u987b\u77e5");
            normalDialog.setMessageText("\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u5e76\u52fe\u9009\u4e0b\u65b9\u7684\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56\uff0c\u52fe\u9009\u5373\u4ee3\u8868\u540c\u610f\uff01");
            normalDialog.setConfirmText("\u77e5\u9053\u4e86");
            normalDialog.show();
        }
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        tipsText = (TextView) findViewById(R.id.login_tips);
        confirmButton = (Button) findViewById(R.id.login_confirm);
        modeText = (TextView) findViewById(R.id.login_mode);
        forgotText = (TextView) findViewById(R.id.login_forgot);
        protocolText = (TextView) findViewById(R.id.login_protocol);
        aliLayout = (LinearLayout) findViewById(R.id.ll_login_ali);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_login_wechat);
        aliImage = (ImageView) findViewById(R.id.login_ali);
        wechatImage = (ImageView) findViewById(R.id.login_wechat);
        passwordLine = findViewById(R.id.password_line);
        protocolCheck = (AppCompatCheckBox) findViewById(R.id.check_protocol);

        // Both social-login icons are loaded through Glide with a circle crop, so each bitmap is
        // clipped to a circle whatever its source shape.
        Glide.with(this).load(R.mipmap.pay_ali).apply(
                RequestOptions.bitmapTransform(new CircleCrop())).into(aliImage);
        Glide.with(this).load(R.mipmap.pay_wx).apply(
                RequestOptions.bitmapTransform(new CircleCrop())).into(wechatImage);

        //“已同意”按钮在勾选协议前显示
        PrefsWrapper isFirstUsePrefs = new PrefsWrapper("isFirstUse", MODE_PRIVATE);
        // INVISIBLE hides the checkbox but keeps the space it takes in the layout, unlike GONE.
        if (isFirstUsePrefs.getBoolean("isCheckProtocol", false)) {
            protocolCheck.setVisibility(View.INVISIBLE);
        } else {
            protocolCheck.setVisibility(View.VISIBLE);
        }

        // 用户协议和隐私政策使用部分字符颜色加粗
        String Str = protocolText.getText().toString();
        // The ranges 10–14 and 17–21 are fixed offsets into whatever text the layout gives
        // protocolText. Rewording that string changes which characters get colored, bolded and
        // made clickable.
        SpannableString textSpanned = SpanUtils.foregroundText(Str, 10, 14, Color.BLACK);
        textSpanned = SpanUtils.setBold(textSpanned, 10, 14);
        textSpanned = SpanUtils.applyClick(textSpanned, 10, 14, new ClickableSpan() {     // 10, 14为上面获取文字的下标，所以Str中不含符号下标也要考虑在内
            // Opens UrlWebActivity in mode 2 with the tap time. The two spans differ only in
            // jsBody's name field: IndepProtocol here, PrivacyPolicy below.
            public void onClick(View tv) {
                Intent intent = new Intent(LoginNewActivity.this, UrlWebActivity.class);
                intent.setAction("patientOpen");
                intent.putExtra("param_url", "https://h5.service.example/");
                intent.putExtra("param_mode", 2);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.putExtra("jsBody", "{name: 'IndepProtocol'}");
                startActivity(intent);
            }
        });
        textSpanned = SpanUtils.applyColor(textSpanned, 17, 21, Color.BLACK);
        textSpanned = SpanUtils.setBold(textSpanned, 17, 21);
        textSpanned = SpanUtils.applyClick(textSpanned, 17, 21, new ClickableSpan() {     // 17, 21为上面获取文字的下标，所以Str中不含符号下标也要考虑在内
            public void onClick(View tv) {
                Intent intent = new Intent(LoginNewActivity.this, UrlWebActivity.class);
                intent.setAction("patientOpen");
                intent.putExtra("param_url", "https://h5.service.example/");
                intent.putExtra("param_mode", 2);
                intent.putExtra("clickTime", System.currentTimeMillis());
                intent.putExtra("jsBody", "{name: 'PrivacyPolicy'}");
                startActivity(intent);
            }
        });
        protocolText.setText(textSpanned);
        // Without LinkMovementMethod the ClickableSpans would still render, but taps on them would
        // not be dispatched to onClick.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        modeText.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is read fresh on every click, so once one gate has passed, later clicks skip
        // the checkbox test entirely.
        PrefsWrapper isFirstUsePrefs = new PrefsWrapper("isFirstUse", MODE_PRIVATE);
        boolean isCheckProtocol = isFirstUsePrefs.getBoolean("isCheckProtocol", false);

        switch (v.getId()) {
            case R.id.login_confirm:    // 确定
                // Only the confirm path checks the network, and it does so before the consent
                // gate, so an offline tap neither stores consent nor hides the checkbox.
                if (!HttpClient.isNetworkAvailable(KKApplication.instance)) {
                    Toast.makeText(KKApplication.instance, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38", Toast.LENGTH_LONG).show();
                    return;
                }
                // Consent gate, repeated for the two social paths below. Flag false with the box
                // unticked shows a toast and stops. Flag false with the box ticked stores true,
                // hides the box and continues. A flag already true skips both tests. Example:
                // first launch, box ticked, network up, tap confirm: the flag becomes true, the
                // box hides and a code request is sent.
                if (!isCheckProtocol && !protocolCheck.isChecked()) {
                    Toast.makeText(KKApplication.instance, "\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u5e76\u52fe\u9009\u4e0b\u65b9\u7684\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56", Toast.LENGTH_LONG).show();
                    return;
                } else if (!isCheckProtocol && protocolCheck.isChecked()) {
                    isFirstUsePrefs.putBoolean("isCheckProtocol", true);
                    protocolCheck.setVisibility(View.INVISIBLE);
                }
                // In mode 0 only the account text is sent; the password field is ignored even if
                // it holds text.
                if (loginMode == 0) {   // 验证码登录
                    loginService.sendVerifyCode(accountEdit.getText().toString());
                } else if (loginMode == 1) {    // 密码登录
                    loginService.loginByPassword(accountEdit.getText().toString(), passwordEdit.getText().toString());
                }
                break;
            case R.id.login_mode:   // 验证码登录 <--> 密码登录
                toggleLoginMode();
                break;
            case R.id.login_forgot: // 忘记密码
                startActivity(new Intent(LoginNewActivity.this, RetrieveActivity.class));
                break;
            // Same consent gate as confirm, but with no network check in front of it.
            case R.id.ll_login_ali: // 支付宝登录
                if (!isCheckProtocol && !protocolCheck.isChecked()) {
                    Toast.makeText(KKApplication.instance, "\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u5e76\u52fe\u9009\u4e0b\u65b9\u7684\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56", Toast.LENGTH_LONG).show();
                    return;
                } else if (!isCheckProtocol && protocolCheck.isChecked()) {
                    isFirstUsePrefs.putBoolean("isCheckProtocol", true);
                    protocolCheck.setVisibility(View.INVISIBLE);
                }
                loginService.fetchAlipayAuthParam();
                break;
            case R.id.ll_login_wechat:  // 微信登录
                if (!isCheckProtocol && !protocolCheck.isChecked()) {
                    Toast.makeText(KKApplication.instance, "\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u5e76\u52fe\u9009\u4e0b\u65b9\u7684\u7528\u6237\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56", Toast.LENGTH_LONG).show();
                    return;
                } else if (!isCheckProtocol && protocolCheck.isChecked()) {
                    isFirstUsePrefs.putBoolean("isCheckProtocol", true);
                    protocolCheck.setVisibility(View.INVISIBLE);
                }
                loginService.authorizeWechat();
                break;
        }
    }

    // 修改登录模式
    private void toggleLoginMode() {
        // Each branch changes the password field, divider, tips, both labels and loginMode
        // together. Changing one without the others would leave the visible form out of step with
        // what confirm sends.
        if (loginMode == 0) {
            // 验证码登录改为密码登录
            tipsText.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
            modeText.setText("\u9a8c\u8bc1\u7801\u767b\u5f55");
            confirmButton.setText("\u767b\u5f55");
            loginMode = 1;
        } else {
            // 密码登录改为验证码登录
            tipsText.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
            modeText.setText("\u5bc6\u7801\u767b\u5f55");
            confirmButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            loginMode = 0;
        }
    }

    // 显示重新登录对话框
    private void showReloginDialog() {
        // Called from initData when the launching intent has the reLogin action; it only informs
        // the user, with the single confirm button set here.
        NormalDialog normalDialog = new NormalDialog.Builder(this).build();
        normalDialog.setTitleText("\u6e29\u99a8\u63d0\u793a");
        normalDialog.setMessageText("\u767b\u5f55\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
        normalDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        normalDialog.setConfirmText("\u786e\u5b9a");
        normalDialog.show();
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
           // Finishes the activity that registered this receiver, whatever extras the broadcast
           // carries.
           finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and reset stop a second unregister of the same receiver, which would
        // throw IllegalArgumentException.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        super.onDestroy();
    }
}
