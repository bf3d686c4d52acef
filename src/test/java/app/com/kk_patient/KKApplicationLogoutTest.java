/*
 * Checks how the app handles the "patientOffline" broadcast. With a stored token and an unread
 * count, sending it must empty both preference files and start LoginNewActivity with action
 * "reLogin" in a new, cleared task. ScreenTestFlow's await and nextStarted do the looper-driven
 * waiting.
 */
package app.com.kk_patient;

import android.content.Context;
import android.content.Intent;

import app.com.kk_patient.activity.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static app.com.kk_patient.ScreenTestFlow.await;
import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KKApplicationLogoutTest {

    @Test
    public void patientOfflineClearsLoginAndUnreadThenOpensReLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before the broadcast is sent.
        app.getSharedPreferences("loginMessage", 0).edit().putString("token", "tk-d1").commit();
        app.getSharedPreferences("unreadMessages", 0).edit().putInt("pt13900000001", 2).commit();
        app.sendBroadcast(new Intent("patientOffline"));
        // The receiver runs on the main looper, so await lets the looper advance while polling.
        // Both files must end with no keys at all.
        assertTrue(await(() -> app.getSharedPreferences("loginMessage", 0).getAll().isEmpty()
                && app.getSharedPreferences("unreadMessages", 0).getAll().isEmpty()));
        Intent login = nextStarted();
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("reLogin", login.getAction());
        // Exact equality, so any extra flag on the intent also fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
