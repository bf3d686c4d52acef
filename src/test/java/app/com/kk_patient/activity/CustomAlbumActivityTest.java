/*
 * Seeds three images into the media store, opens CustomAlbumActivity with a limit of two, taps all
 * three grid items and confirms, checking that only two URLs come back. The grid count of three
 * shows that every stored image is listed whatever the limit.
 */
package app.com.kk_patient.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import app.com.kk_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomAlbumActivityTest {

    @Test
    public void picksUpToMaxSizeImages() {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Activity activity = Robolectric.buildActivity(CustomAlbumActivity.class,
                new Intent().putExtra("maxSize", 2)).setup().get();
        GridView grid = activity.findViewById(R.id.album_grid);
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            // The third tap is past the cap, yet the returned list still has two entries; a null
            // view is passed, so the click handler must work from the position alone.
            grid.performItemClick(null, i, i);
        }
        activity.findViewById(R.id.album_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra("imageUrls");
        assertEquals(2, picked.size());
    }
}
