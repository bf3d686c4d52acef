/*
 * Opens ShareActivity with a ShareMessage and clicks each of its five QQ share buttons. It checks
 * the request type handed to the activity's QQ API, the title on all but the image share, and that
 * the last button targets Qzone with the page URL.
 */
package com.jalrodor.lqqq.share.view;

import android.content.Intent;
import android.os.Bundle;

import app.com.kk_patient.R;

import com.jalrodor.lqqq.share.bean.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** QQ 分享页，以 "shareMessage" 打开，五个按钮都交给 QQ */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void everyButtonSharesTheStartedMessage() {
        ShareMessage message = new ShareMessage();
        message.setTitle("邀请");
        message.setWebPageUrl("https://h5.clinic.example/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("shareMessage", message);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        int[] buttons = {R.id.share_text_and_image, R.id.share_image_qq, R.id.share_audio_qq, R.id.share_app, R.id.share_to_zone};
        // The expected req_type for each button, in the same order: text-and-image and Qzone use
        // 1, image 5, audio 2 and app 6.
        int[] types = {1, 5, 2, 6, 1};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Bundle params = activity.getQqApi().getLastParams();
            assertEquals(types[i], params.getInt("req_type"));
            // Type 5 is the image share, and its title is not checked.
            if (types[i] != 5) assertEquals("邀请", params.getString("title"));
        }
        // The last click in the loop was Qzone, so the last target and params belong to it.
        assertEquals("qzone", activity.getQqApi().getLastTarget());
        assertEquals("https://h5.clinic.example/", activity.getQqApi().getLastParams().getString("targetUrl"));
    }
}
