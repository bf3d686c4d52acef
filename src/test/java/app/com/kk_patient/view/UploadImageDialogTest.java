/*
 * Robolectric test that UploadImageDialog, hosted by a plain Activity, requests storage permission
 * for a local pick and camera permission for the camera option. It then checks that the local-pick
 * listener runs once storage is granted.
 */
package app.com.kk_patient.view;

import android.Manifest;
import android.app.Activity;

import app.com.kk_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadImageDialogTest {

    @Test
    public void plainActivityHostAsksForPermissionsThenPicks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();   // 不是 BaseActivity
        final boolean[] picked = new boolean[1];
        UploadImageDialog dialog = new UploadImageDialog(host);
        // The one-element array lets the lambda record that the listener ran.
        dialog.setOnLocalPickListener(() -> picked[0] = true);
        dialog.show();
        dialog.findViewById(R.id.upload_from_local).performClick();   // 还没有权限：先申请
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // The camera option asks for CAMERA, which becomes the last recorded request.
        dialog.findViewById(R.id.upload_from_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // Only storage is granted, so the local option now skips the request and reaches the
        // listener.
        shadowOf(host).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.upload_from_local).performClick();
        assertTrue(picked[0]);
    }
}
