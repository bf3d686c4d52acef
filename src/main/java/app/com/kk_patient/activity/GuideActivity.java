package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.action.LoginPresenter;
import app.com.kk_patient.bean.login.LoginMsgBean;
import app.com.kk_patient.bean.net.FindAppVersionBean;
import app.com.kk_patient.bean.net.VersionResponseBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.AccountDao;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.UpdateUtil;
import app.com.kk_patient.view.ImageSlider;
import app.com.kk_patient.view.UpdateVersionDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次使用的引导页：滑动图片，最后一页的按钮记下 isFirstUse/isFirst，然后与启动页一样检查新版本、自动登录或去登录
 */
public class GuideActivity extends BaseActivity {

    // 引导页图片
    private final int[] pages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private ImageSlider slider;
    private UpdateVersionDialog updateDialog;
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        slider = findViewById(R.id.guide_slider);
        slider.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(pages[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        slider.setButtonText("\u7acb\u5373\u4f53\u9a8c");
    }

    @Override
    protected void initListeners() {
        slider.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下次启动不再显示引导页
                new PrefsWrapper("isFirstUse", Activity.MODE_PRIVATE).putBoolean("isFirst", true);
                checkAppVersion();
            }
        });
    }

    // 与 StartActivity 相同：检查新版本
    private void checkAppVersion() {
        FindAppVersionBean versionBean = new FindAppVersionBean();
        versionBean.setAppId("YOUR_APP_ID");
        versionBean.setClientType("Android");
        HttpClient.clear().postJson("https://openapi.example/opeapi/appVersion/findAppVersion", gson.toJson(versionBean), new ResponseCallback() {
            @Override
            public void onSuccessOnMain(String result) {
                VersionResponseBean bean = TextUtils.isEmpty(result) ? null : gson.fromJson(result, VersionResponseBean.class);
                if (bean != null && bean.getData() != null && UpdateUtil.isNewerVersion(GuideActivity.this, bean.getData().getVersionNum())) {
                    showUpdateDialog(bean.getData().getVersionFiles(), bean.getData().getUpdateremanks(), bean.getData().getIsfupdate());
                } else {
                    goOn();
                }
            }

            @Override
            public void onErrorOnMain(String errorCode, String errorMsg) {
                goOn();
            }
        });
    }

    private void showUpdateDialog(final String url, String remarks, final int isfupdate) {
        downloadUrl = url;
        if (updateDialog == null) {
            updateDialog = new UpdateVersionDialog(this);
        }
        updateDialog.setContent(remarks);
        updateDialog.setOnUpdateListener(new UpdateVersionDialog.OnUpdateListener() {
            @Override
            public void onConfirm(boolean wifi) {
                if (wifi) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 10086);
                    } else {
                        UpdateUtil.downloadApk(GuideActivity.this, url);
                    }
                }
                updateDialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (isfupdate == 1) {
                    Toast.makeText(GuideActivity.this, "为了正常使用，请务必更新该版本！", Toast.LENGTH_LONG).show();
                } else {
                    updateDialog.dismiss();
                    goOn();
                }
            }
        });
        updateDialog.show();
    }

    // 有保存的账号则自动登录，否则去登录页
    private void goOn() {
        if (new AccountDao(this).queryAll().size() > 0) {
            autoLogin();
        } else {
            toLogin();
        }
    }

    private void toLogin() {
        startActivity(new Intent(GuideActivity.this, LoginNewActivity.class));
        finish();
    }

    private void autoLogin() {
        String token = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE).getString("token", "");
        JSONObject object = new JSONObject();
        try {
            object.put("drh5t", token);
            HttpClient.clear().postJson("https://h5.example/auth/gettokenagain", object.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String result) {
                    LoginMsgBean loginMsgBean = gson.fromJson(result, LoginMsgBean.class);
                    if (loginMsgBean == null || loginMsgBean.getData() == null) {
                        toLogin();
                        return;
                    }
                    new LoginPresenter(GuideActivity.this).handleLoginSuccess(loginMsgBean.getData());
                }

                @Override
                public void onErrorOnMain(String errorCode, String errorMsg) {
                    toLogin();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            UpdateUtil.downloadApk(GuideActivity.this, downloadUrl);
        }
    }
}
