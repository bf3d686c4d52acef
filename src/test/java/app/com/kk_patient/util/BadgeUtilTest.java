/*
 * Robolectric tests that pausing RetrieveActivity against a started StubServer broadcasts a
 * launcher badge. A Samsung build gets a count intent, and the default build gets an
 * install-shortcut intent aimed at StartActivity.
 */
package app.com.kk_patient.util;

import android.app.Application;
import android.content.Intent;

import app.com.kk_patient.activity.RetrieveActivity;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls through waitFor until the application has sent a broadcast with this action, then
     * returns the first such intent. The one-element array lets the lambda keep the match it
     * found.
     */
    private Intent badge(String action) {
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null)) != null);
        return sent[0];
    }

    @Test
    public void pauseSetsTheServersCountOnTheLauncher() throws Exception {
        StubServer server = StubServer.start();
        // The expected badge is the number of pending applications plus each notice's unread
        // count. For example, 2 applications and notices with 1 and 3 unread give 6.
        int count = server.db.getAsJsonArray("patApply").size();
        for (JsonElement notice : server.db.getAsJsonArray("notices")) count += notice.getAsJsonObject().get("noRead").getAsInt();
        // The Samsung manufacturer is what leads to the BADGE_COUNT_UPDATE broadcast with its
        // badge_count extra.
        ShadowBuild.setManufacturer("samsung");
        Robolectric.buildActivity(RetrieveActivity.class).setup().pause();
        assertEquals(count, badge("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
    }

    @Test
    public void plainLauncherGetsABadgedShortcut() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(RetrieveActivity.class).setup().pause();
        // With no manufacturer set, the badge arrives as a shortcut whose launch intent names
        // StartActivity in the activity package.
        Intent shortcut = badge("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals(RetrieveActivity.class.getPackage().getName() + ".StartActivity",
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }
}
