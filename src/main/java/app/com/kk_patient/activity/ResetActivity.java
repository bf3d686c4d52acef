/*
 * Sets a new password using a phone number and code passed in by the launching intent. initData
 * reads the tel and code extras and initViews finds the widgets. initListeners wires the back
 * arrow, the focus styling for the two password rows and the submit button. Submit validates both
 * entries locally and, only when they match, posts a JSON body to the reset endpoint, reporting
 * the result with a toast.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout resetLayout;
    private LinearLayout confirmLayout;
    private ImageView resetIcon;
    private ImageView confirmIcon;
    private EditText resetEdit;
    private EditText confirmEdit;
    private TextView submitButton;
    /**
     * Read once from the tel and code extras in initData and passed unchanged to every submit;
     * each is null when its extra is missing.
     */
    private String telephone;
    private String checkCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        telephone = intent.getStringExtra("tel");
        checkCode = intent.getStringExtra("code");
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.reset_toolbar);
        resetLayout = (LinearLayout) findViewById(R.id.linear_reset);
        confirmLayout = (LinearLayout) findViewById(R.id.linear_confirm);
        resetIcon = (ImageView) findViewById(R.id.iv_reset);
        confirmIcon = (ImageView) findViewById(R.id.iv_confirm);
        resetEdit = (EditText) findViewById(R.id.et_reset);
        confirmEdit = (EditText) findViewById(R.id.et_confirm);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void initListeners() {
        // The toolbar's navigation icon closes the screen without submitting.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resetEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus swaps the row's background and tints its icon; the two listeners differ
                // only in which row and icon they change.
                if (hasFocus) {     // 有焦点
                    resetLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = resetIcon.getDrawable();
                    // Drawable.setTint exists from API 21, so older devices get the background
                    // change but no icon tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    resetLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = resetIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = confirmIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    confirmLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = confirmIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at tap time, and the stored tel and code are sent along
                // with them.
                submitReset(telephone, checkCode, resetEdit.getText().toString(), confirmEdit.getText().toString());
            }
        });
    }

    // 重置密码
    private void submitReset(String tel, String code, String reset, String confirm) {
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // new password, empty confirmation, then mismatch. Example: new abc and confirm abd pass
        // both empty checks, fail the equals test, and no request is made.
        if (TextUtils.isEmpty(reset)) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\uff01", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(confirm)) {
            Toast.makeText(this, "\u8bf7\u786e\u8ba4\u65b0\u5bc6\u7801\uff01", Toast.LENGTH_LONG).show();
            return;
        }
        // equals is exact, so case and trailing spaces count: "abc " and "abc" are treated as
        // different.
        if (!reset.equals(confirm)) {
            Toast.makeText(this, "\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u786e\u8ba4\uff01", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing tel or code extra leaves
            // username or checkcode out of the body rather than sending null.
            jsonObject.put("username", tel);
            jsonObject.put("checkcode", code);
            jsonObject.put("password", reset);
            // Both copies are sent, though the check above has already found them equal.
            jsonObject.put("configPassword", confirm);
            // On success the screen only shows a toast and stays open. On failure the server's
            // code and message are not shown, only a fixed toast.
            HttpClient.clear().postJsonChecked("https://h5.service.example/baseapi/restpw/restbysms", jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String data) {
                    Toast.makeText(ResetActivity.this, "\u4fee\u6539\u6210\u529f", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onErrorOnMain(String code, String msg) {
                    Toast.makeText(ResetActivity.this, "\u4fee\u6539\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                }

                // The callbacks without the OnMain suffix are left empty; all user feedback comes
                // from the OnMain pair above.
                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onError(String code, String msg) {

                }
            });
        } catch (JSONException e) {
            // Reached only if building the body fails; then nothing is posted and the user sees no
            // message.
            e.printStackTrace();
        }
    }
}
