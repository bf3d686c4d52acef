/*
 * Tests what PushPopupActivity does with a tapped notification's intent, depending on whether the
 * app is already running. open builds the intent with title, summary and extraMap, runs the
 * activity's onCreate, and returns the next activity start recorded on the application shadow. The
 * app counts as running when a RetrieveActivity has been set up first; one foreground case also
 * stores a login token. lastBroadcast reads the newest broadcast, and the foreground tests use it
 * to check what the popup announced.
 */
package app.com.kk_patient.activity;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 点开通知：PushService 放进通知的 intent（title、summary、extraMap） */
@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {
    /**
     * The Robolectric application; shared preferences, started activities and broadcasts are all
     * read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String extraMap) {
        Intent notice = new Intent(app, PushPopupActivity.class).putExtra("title", "新消息")
                .putExtra("summary", "").putExtra("extraMap", extraMap);
        // create() runs only onCreate, so anything checked here must be started or broadcast from
        // there.
        Robolectric.buildActivity(PushPopupActivity.class, notice).create();
        // Returns null if nothing was started, so callers that dereference the result assume a
        // start happened.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void chatPushInBackgroundStartsTheAppAtTheChat() {
        // param is the literal text "null", not a JSON null; with no running screen, the chat
        // target goes to StartActivity as extras on a patientPushOpen action.
        Intent start = open("{\"type\":\"skipChat\",\"patientId\":\"p1\",\"param\":\"null\"}");
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("patientPushOpen", start.getAction());
        assertEquals("skipChat", start.getStringExtra("push"));
        assertEquals("p1", start.getStringExtra("targetId"));
    }

    @Test
    public void chatPushInForegroundOpensTheChat() {
        // A saved token in the loginMessage preferences goes with the running app, so the popup
        // opens the chat directly.
        app.getSharedPreferences("loginMessage", 0).edit().putString("token", "t1").commit();
        Robolectric.buildActivity(RetrieveActivity.class).setup();   // 应用已打开
        // Drops whatever RetrieveActivity's setup started, so the intent returned by open is the
        // popup's own start.
        shadowOf(app).clearNextStartedActivities();
        Intent chat = open("{\"type\":\"skipChat\",\"patientId\":\"p1\"}");
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p1", chat.getStringExtra("targetId"));
        // The popup both opens the chat and broadcasts patientChange with the same target id.
        assertEquals("patientChange", lastBroadcast().getAction());
        assertEquals("p1", lastBroadcast().getStringExtra("targetId"));
    }

    @Test
    public void detailPushInForegroundBroadcastsItsRoute() {
        // Nothing is cleared here because open's return value is ignored; only the broadcast is
        // checked.
        Robolectric.buildActivity(RetrieveActivity.class).setup();
        open("{\"type\":\"skipDetail\",\"param\":\"{name:'RenewNotice'}\"}");
        assertEquals("patientPushOpen", lastBroadcast().getAction());
        // The param string is forwarded verbatim as the push extra.
        assertEquals("{name:'RenewNotice'}", lastBroadcast().getStringExtra("push"));
    }

    /**
     * With no broadcasts, get(-1) throws IndexOutOfBoundsException instead of returning null.
     */
    private Intent lastBroadcast() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
