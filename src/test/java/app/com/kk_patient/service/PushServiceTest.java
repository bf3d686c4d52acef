/*
 * Feeds one notification through the push SDK's deliverNotification with a skipWork type. It
 * checks that the notification with id 2 is posted on channel "1" with the summary as text, and
 * that a patientPush broadcast was sent.
 */
package app.com.kk_patient.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void pushedNotificationIsShownAndRefreshesWorkBench() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        CloudPushServiceImpl.deliverNotification(app, "新患者", "王强申请成为您的患者", Collections.singletonMap("type", "skipWork"));
        // The notification is looked up by id 2, so a different id would make this lookup fail.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("1", shown.getChannelId());
        assertEquals("王强申请成为您的患者", shadowOf(shown).getContentText());
        boolean refreshed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The |= means any patientPush broadcast among all those sent satisfies the check.
            refreshed |= "patientPush".equals(sent.getAction());
        }
        assertTrue(refreshed);
    }
}
