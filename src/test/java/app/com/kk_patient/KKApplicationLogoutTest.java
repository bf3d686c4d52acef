package app.com.kk_patient;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static app.com.kk_patient.ScreenTestFlow.await;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KKApplicationLogoutTest {

    @Test
    public void patientOfflineClearsLoginAndUnread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("loginMessage", 0).edit().putString("token", "tk-d1").commit();
        app.getSharedPreferences("unreadMessages", 0).edit().putInt("pt13900000001", 2).commit();
        app.sendBroadcast(new Intent("patientOffline"));
        assertTrue(await(() -> app.getSharedPreferences("loginMessage", 0).getAll().isEmpty()
                && app.getSharedPreferences("unreadMessages", 0).getAll().isEmpty()));
    }
}
