/*
 * Shows a splash animation and then, after two seconds, routes the user according to stored state
 * and server replies. If the first-use flag is not set, it goes to GuideActivity. Otherwise it
 * checks the app version, which can show an update dialog. Past that point, the user goes to
 * auto-login if stored accounts exist, or to LoginNewActivity if none do. Auto-login sends the
 * saved token and passes the returned login data to LoginPresenter, and falls back to the login
 * screen on any failure. The install-permission request and the storage-permission result both
 * loop back into this same flow.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.action.LoginPresenter;
import app.com.kk_patient.bean.login.LoginMsg;
import app.com.kk_patient.bean.login.LoginMsgBean;
import app.com.kk_patient.bean.net.FindAppVersionBean;
import app.com.kk_patient.bean.net.VersionResponseBean;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.util.UpdateUtil;
import app.com.kk_patient.util.AccountDao;
import app.com.kk_patient.view.UpdateVersionDialog;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	private ImageView logoImage;
	private TextView subjectText;
	private TextView companyDateText;
	private TextView companyText;
	/**
	 * Created on first use and then reused, so showing the dialog again only replaces its text and
	 * listener.
	 */
	private UpdateVersionDialog updateDialog;
	private LoginPresenter loginManager;
	/**
	 * Keeps the update URL after the dialog closes, because onActivityResult needs it once the
	 * user returns from the install-permission settings page.
	 */
	private String downloadUrl;
	/**
	 * One handler owns the delayed routing task, so onDestroy can remove it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup happens in startDelayedNavigation, because the permission result handler runs
		// this same sequence again.
		startDelayedNavigation();
	}

	private void startDelayedNavigation() {
		loginManager = new LoginPresenter(this);
		initViews();
		startLogoAnimation();
		handler.postDelayed(new Runnable() {
			public void run() {
				// The flag defaults to false, so a device where it was never stored always goes to
				// GuideActivity.
				PrefsWrapper prefsWrapper = new PrefsWrapper("isFirstUse", Activity.MODE_PRIVATE);
				boolean isFirst = prefsWrapper.getBoolean("isFirst", false);
				if (isFirst) {
				    // 检查新版本
					checkAppVersion();
				} else {
					Intent intent = new Intent(StartActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 2000);
	}

	@Override
	protected void initViews() {
		logoImage = findViewById(R.id.start_logo);
		subjectText = findViewById(R.id.subject_matter);
		companyDateText = findViewById(R.id.company_date);
		companyText = findViewById(R.id.company);
	}

	// 开启动画
	private void startLogoAnimation() {

		// Two separate Animation objects are loaded: the first is shared by the logo and subject
		// text, and the second is kept ready for the company texts.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.start_fade_in_anim);
		final Animation companyAnim = AnimationUtils.loadAnimation(context, R.anim.start_fade_in_anim);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The company texts stay hidden while the first animation runs, then fade in only
				// after it ends.
				companyDateText.setVisibility(View.INVISIBLE);
				companyText.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				companyDateText.setVisibility(View.VISIBLE);
				companyText.setVisibility(View.VISIBLE);
				companyDateText.startAnimation(companyAnim);
				companyText.startAnimation(companyAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// Both views share one Animation instance and its listener, so they fade in together.
		logoImage.setAnimation(anim);
		subjectText.setAnimation(anim);
	}

	// 自登录
	private void autoLogin() {
		// An empty string is sent when no token was ever saved.
		String token = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE).getString("token", "");
		JSONObject object = new JSONObject();
		try {
			// The saved token is sent under the key "drh5t".
			object.put("drh5t", token);
			HttpClient.clear().postJson("https://h5.example/auth/gettokenagain", object.toString(), new ResponseCallback() {
				@Override
				public void onSuccessOnMain(String result) {
					LoginMsgBean loginMsgBean = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().fromJson(result, LoginMsgBean.class);
					// A reply with no bean or no data goes to the login screen, just as a network
					// error does.
					if (loginMsgBean == null || loginMsgBean.getData() == null) {
						Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					LoginMsg loginMsg = loginMsgBean.getData();
					// What happens after a successful login is left to LoginPresenter; this
					// activity does no further routing here.
					loginManager.handleLoginSuccess(loginMsg);
				}

				@Override
				public void onErrorOnMain(String errorCode, String errorMsg) {
					Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
					startActivity(intent);
					finish();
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
	 * The request body is the FindAppVersionBean serialized by gson, with a client type of
	 * "Android".
	 */
	private void checkAppVersion() {
		FindAppVersionBean versionBean = new FindAppVersionBean();
		versionBean.setAppId("YOUR_APP_ID");
		versionBean.setClientType("Android");
		HttpClient.clear().postJson("https://openapi.example/opeapi/appVersion/findAppVersion", gson.toJson(versionBean), new ResponseCallback() {
			@Override
			public void onSuccessOnMain(String result) {
				super.onSuccessOnMain(result);
				// An empty reply, no data, or a version that is not newer all end up in the same
				// account-based routing.
				if (!TextUtils.isEmpty(result)) {
					VersionResponseBean versionResponseBean = gson.fromJson(result, VersionResponseBean.class);
					if (versionResponseBean != null && versionResponseBean.getData() != null &&
							UpdateUtil.isNewerVersion(StartActivity.this, versionResponseBean.getData().getVersionNum())) {
						showUpdateDialog(versionResponseBean.getData().getVersionFiles(), versionResponseBean.getData().getUpdateremanks(),
								versionResponseBean.getData().getIsfupdate());
					} else {
						// Any stored account at all is enough to try auto-login; with none, the
						// user goes straight to the login screen.
						if (new AccountDao(StartActivity.this).queryAll().size() > 0) {
							autoLogin();
						} else {
							Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} else {
					if (new AccountDao(StartActivity.this).queryAll().size() > 0) {
						autoLogin();
					} else {
						Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}

			@Override
			public void onErrorOnMain(String errorCode, String errorMsg) {
				super.onErrorOnMain(errorCode, errorMsg);
				// A failed version check does not block startup and routes the same way as when
				// there is no update.
				if (new AccountDao(StartActivity.this).queryAll().size() > 0) {
					autoLogin();
				} else {
					Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onError(String errorCode, String errorMsg) {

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
				// The APK is downloaded only when the dialog reports true; in every confirm case
				// the dialog is then dismissed.
				if (wifi) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						//先获取是否有安装未知来源应用的权限
						boolean haveInstallPermission;
						// From API 26, installing an APK needs the unknown-sources permission for
						// this package, so it is checked before downloading.
						haveInstallPermission = getPackageManager().canRequestPackageInstalls();
						if(!haveInstallPermission) {//没有权限
							Uri packageURI = Uri.parse("package:" + StartActivity.this.context.getPackageName());
							Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
							// The user is sent to the system settings page for this package;
							// onActivityResult picks up the same request code 10086.
							startActivityForResult(intent, 10086);
						} else {//有权限
							UpdateUtil.downloadApk(StartActivity.this, url);
						}
					} else {
						UpdateUtil.downloadApk(StartActivity.this, url);
					}
				}
				updateDialog.dismiss();
			}

			@Override
			public void onCancel() {
				// When isfupdate is 1, cancelling only shows a toast and leaves the dialog open,
				// so the user cannot move on without updating.
				if (isfupdate == 1) {
					Toast.makeText(StartActivity.this, "为了正常使用，请务必更新该版本！", Toast.LENGTH_LONG).show();
				} else {
					updateDialog.dismiss();
					if (new AccountDao(StartActivity.this).queryAll().size() > 0) {
						autoLogin();
					} else {
						Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		updateDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For request code 1, a denial is requested again only while the rationale can still be
		// shown. A grant, an empty cancelled result, or "never ask again" restarts the splash flow
		// instead.
		if (1 == requestCode) {
			// 请求被取消（结果为空）或已选"不再询问"时不再反复申请，照常进入
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
					&& shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			} else {
				// This restarts the whole splash sequence: a new presenter, the animation again,
				// and a fresh two-second task.
				startDelayedNavigation();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		// 两秒内按返回离开启动页时，不再打开引导或登录页
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The download starts whatever resultCode the settings page returns, using the URL stored
		// in showUpdateDialog.
		if (requestCode == 10086) {
			UpdateUtil.downloadApk(StartActivity.this, downloadUrl);
		}
	}
}
