/*
 * Covers the launch path through StartActivity, with a stub server started before each test. The
 * isFirstUse/isFirst preference decides between the guide and the later steps. With it unset the
 * splash opens the guide, and the guide's button sets it and sends the user back through
 * StartActivity to login. With it set, a newer server version brings up an update dialog that
 * queues an APK download, and a saved token leads to the home screen with the doctor parcel. Two
 * more tests cover which activity the application reports on top, and when the storage permission
 * is requested again.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.util.PrefsJsonStore;
import app.com.kk_patient.view.ImageSlider;
import app.com.kk_patient.view.UpdateVersionDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGuideTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void server() {
        // Each test gets a freshly started stub server, and the update test reaches its db
        // directly.
        server = StubServer.start();
    }

    @Test
    public void firstStartLandsOnGuide() throws Exception {
        // No isFirst flag is stored, so this is the first-run branch.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideButtonRecordsFirstUseAndOpensLogin() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ImageSlider slider = guide.findViewById(R.id.guide_slider);
        // Index 2 selects the third page, whose button is the one clicked.
        slider.setCurrentItem(2);
        slider.getButton().performClick();
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The intent the guide started is replayed into a new StartActivity, which this time must
        // route to login.
        Robolectric.buildActivity(StartActivity.class, start).setup();
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("isFirstUse", 0).getBoolean("isFirst", false));
    }

    @Test
    public void confirmedUpdateQueuesTheDownloadOverTheOldApk() throws Exception {
        // isFirst true skips the guide, so the version check is what decides the next screen.
        app.getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirst", true).commit();
        JsonObject version = server.db.getAsJsonObject("version");
        // versionNum 2.0.0 with isfupdate 1 makes the server advertise a forced update, and the
        // finally block puts back 1.0.0 and 0 even when an assertion fails.
        version.addProperty("versionNum", "2.0.0");
        version.addProperty("isfupdate", 1);
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
            // An apk at the download path is created beforehand; the final assertions expect it to
            // be gone and the new download aimed at the same file.
            File apk = new File(app.getExternalFilesDir(null), "kkpatient.apk");
            apk.createNewFile();
            ShadowDialog.getLatestDialog().findViewById(R.id.mrl_dialog_confirm).performClick();
            // 安装未知应用的设置页返回
            shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
            // The download id is stored as a Long under the "refernece" key and is used to look up
            // the queued request.
            long id = PrefsJsonStore.getObject(app, "refernece", Long.class);
            assertEquals(Uri.fromFile(apk), shadowOf(downloads.getRequest(id)).getDestination());
            assertFalse(apk.exists());
        } finally {
            version.addProperty("versionNum", "1.0.0");
            version.addProperty("isfupdate", 0);
        }
    }

    @Test
    public void savedTokenLogsInAutomatically() throws Exception {
        app.getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirst", true).commit();
        // The token is one the stub server accepts, so the splash logs in without showing login.
        app.getSharedPreferences("loginMessage", 0).edit().putString("token", "tk-d1").commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent home = nextStarted();
        // HomeActivity is compared by class name string rather than by class literal.
        assertEquals("app.com.kk_patient.activity.HomeActivity", home.getComponent().getClassName());
        // The Doctor parcel holds the profile the server returned for this token.
        assertEquals("张明", home.<Doctor>getParcelableExtra("data").getDrName());
    }

    @Test
    public void splashThatOpensTheGuideAndFinishesLeavesTheGuideOnTop() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextStarted()).setup().get();
        // Destroying the finished splash after the guide was created must not change which
        // activity the application reports on top.
        start.destroy();   // 启动页 finish() 之后被销毁
        assertSame(guide, KKApplication.instance.getTopActivity());
    }

    @Test
    public void storagePermissionIsAskedAgainOnlyWhileTheSystemStillAsks() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An empty result array means the request was cancelled; neither it nor a denial without
        // rationale should request again.
        start.onRequestPermissionsResult(1, storage, new int[0]);   // 请求被取消
        start.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});   // 选了不再询问
        assertNull(shadowOf(start).getLastRequestedPermission());
        // Once the system would still show a rationale, another denial must re-request storage
        // with request code 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);   // 只拒绝了这一次
        start.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, shadowOf(start).getLastRequestedPermission().requestCode);
    }
}
