/*
 * Starts IMConnectionService with an account and token, then has the stub server push a chat frame
 * to that account once its socket is open. The service must turn the frame into a patientReceiver
 * broadcast carrying the parsed MessageBean. It must also raise the unread count kept per sender.
 * After each test the shared SocketManager instance is disconnected, so a connection does not
 * carry into the next test.
 */
package app.com.kk_patient.service;

import android.app.Application;
import android.content.Intent;

import com.elvonia.chat.smacklib.SocketManager;
import com.elvonia.lqqq.smacklib.bean.MessageBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMConnectionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        SocketManager.getInstance().disconnect();
    }

    /**
     * Returns the bean from the first patientReceiver broadcast, or null while none has been sent.
     */
    private MessageBean received() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("patientReceiver".equals(sent.getAction())) {
                return sent.getParcelableExtra("bean");
            }
        }
        return null;
    }

    @Test
    public void relayedPatientMessageIsBroadcastAndCountedUnread() throws Exception {
        StubServer server = StubServer.start();
        Intent start = new Intent(app, IMConnectionService.class).putExtra("userAccount", "dr13800000001").putExtra("token", "tk-d1");
        // startCommand(0, 1) passes no flags and start id 1, which delivers the account and token
        // extras.
        Robolectric.buildService(IMConnectionService.class, start).create().startCommand(0, 1);
        // the relayed frame goes out once the chat socket is open
        assertTrue(await(() -> server.push("dr13800000001", "{\"type\":\"message\",\"patientId\":\"p1\",\"data\":{\"msg_id\":\"im-test-1\",\"msg_type\":\"text\","
                + "\"sender_id\":\"pt13900000001\",\"receiver_id\":\"dr13800000001\",\"msg_content\":{\"content\":\"医生您好\"}}}")));
        assertTrue(await(() -> received() != null));
        // The bean's content comes from msg_content.content in the pushed frame.
        assertEquals("医生您好", received().getMsg_content().getContent());
        // Unread counts are stored in the unreadMessages preferences under the sender_id, so one
        // message gives 1.
        assertEquals(1, app.getSharedPreferences("unreadMessages", 0).getInt("pt13900000001", 0));
    }
}
