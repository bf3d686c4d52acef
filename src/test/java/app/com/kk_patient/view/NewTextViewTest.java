/*
 * Lays out a doctor-advice line in NewTextView with native graphics and records every drawText
 * call. The check is that a text starting with two spaces and wrapping onto several lines is drawn
 * with no character lost or repeated.
 */
package app.com.kk_patient.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import app.com.kk_patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // 真实的字宽与折行
public class NewTextViewTest {

    @Test
    public void wrappedLineIndentedWithTwoSpacesKeepsEveryCharacter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 聊天里的医嘱行
        NewTextView view = LayoutInflater.from(activity).inflate(R.layout.item_chat_doctor_advice, null).findViewById(R.id.advice_content);
        String text = "  每日三次，每次一片，饭后温水送服，连续服用两周后来门诊复查血压。";
        view.setText(text);
        // The width is exactly 300 px and the height spec is 0 (unspecified), so the long line
        // must wrap and the view chooses its own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 300, view.getMeasuredHeight());
        assertTrue(view.getLayout().getLineCount() > 1);
        final StringBuilder drawn = new StringBuilder();
        // This Canvas subclass records text instead of drawing it. Only the String overload of
        // drawText is captured, so the comparison holds only if NewTextView draws through that
        // overload.
        view.draw(new Canvas(Bitmap.createBitmap(300, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                drawn.append(s);
            }
        });
        // The recorded pieces joined in order must equal the input, leading spaces included.
        assertEquals(text, drawn.toString());
    }
}
