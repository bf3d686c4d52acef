/*
 * Rotates an image clockwise in CropActivity, taps done, and checks that the activity finishes
 * with result code 1003 and a non-empty byte array under the bytes extra.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.Intent;

import app.com.kk_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void doneReturnsTheCropAsBytes() {
        // The image path goes in the url extra, which the activity reads when it is created.
        Activity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("url", "/sdcard/kkpatient/image/a.jpg")).setup().get();
        activity.findViewById(R.id.clockwise).performClick();
        activity.findViewById(R.id.crop_done).performClick();
        assertEquals(1003, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getByteArrayExtra("bytes").length > 0);
        assertTrue(activity.isFinishing());
    }
}
