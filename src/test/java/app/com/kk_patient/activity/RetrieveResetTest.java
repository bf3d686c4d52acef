/*
 * Runs password recovery end to end against the stub server. A phone number is entered and a code
 * is requested, the code the server issued for that number is typed in, and the next screen's
 * intent is captured. A ResetActivity is then built from that intent and submitted with a new
 * password and its confirmation. The reset counts as successful when the newest toast shows the
 * success text.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
import android.widget.EditText;

import app.com.kk_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.await;
import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetrieveResetTest {

    @Test
    public void smsCodeLetsPasswordBeReset() throws Exception {
        StubServer server = StubServer.start();
        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        ((EditText) retrieve.findViewById(R.id.et_phone)).setText("13800000002");
        retrieve.findViewById(R.id.tv_retrieve).performClick();
        // The retrieve button turning disabled is the signal the test waits for before it reads
        // the code from the server.
        assertTrue(await(() -> !retrieve.findViewById(R.id.tv_retrieve).isEnabled()));
        ((EditText) retrieve.findViewById(R.id.et_code)).setText(server.code("13800000002"));
        retrieve.findViewById(R.id.tv_next).performClick();
        // The captured intent carries the phone number as tel, and ResetActivity is built from
        // that same intent.
        Intent resetScreen = nextStarted();
        assertEquals("13800000002", resetScreen.getStringExtra("tel"));

        // the aide sets the password it already has, so the seed stays as other tests expect it
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, resetScreen).setup().get();
        ((EditText) reset.findViewById(R.id.et_reset)).setText("kk654321");
        ((EditText) reset.findViewById(R.id.et_confirm)).setText("kk654321");
        // The submit goes through the network, so the outcome is awaited through the toast rather
        // than checked right away.
        reset.findViewById(R.id.tv_submit).performClick();
        assertTrue(await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
