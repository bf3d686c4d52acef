/*
 * Builds and decorates SpannableStrings for TextViews. buildEmotionSpan swaps emotion codes for
 * scaled image spans. The apply and set helpers add a color, click, bold or underline span over a
 * range and return the same object, so calls can be chained. foregroundText starts a new string
 * with one colored range. Every span uses SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a range
 * edge does not widen it. isPhoneNumber is a separate format check.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import app.com.kk_patient.bean.Emotions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    public static SpannableString buildEmotionSpan(int emojiType, Context ctx, TextView textView, String text) {
        if (text == null) return new SpannableString("");

        SpannableString ss = new SpannableString(text);
        Resources res = ctx.getResources();
        // Matches codes such as "[u1f600]": literal square brackets around "u" and one or more
        // lowercase hex digits. Codes with uppercase hex digits do not match.
        String regexEmotion = "\\[u[0-9a-f]+\\]";
        Matcher matcher = Pattern.compile(regexEmotion).matcher(ss);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            // A code whose lookup gives null or -1 stays as plain text.
            Integer imgRes = Emotions.getEmojiResId(emojiType, key);
            if (imgRes != null && imgRes != -1) {
                // Icons are square at 1.3 times the text size, using integer math; for example,
                // 40px text gives 40*13/10 = 52px.
                int size = ((int) textView.getTextSize()) * 13 / 10;

                // Each match decodes and scales its own bitmap, so repeated codes decode the
                // resource again.
                Bitmap bitmap = BitmapFactory.decodeResource(res, imgRes);
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

                ImageSpan span = new ImageSpan(ctx, bitmap);
                ss.setSpan(span, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Indices are start-inclusive and end-exclusive, and they must lie within message or setSpan
     * throws IndexOutOfBoundsException.
     */
    public static SpannableString foregroundText(String message, int startIndex, int endIndex, int foregroundColor) {

        SpannableString spannableString = new SpannableString(message);
        ForegroundColorSpan foregroundColorOfTel = new ForegroundColorSpan(foregroundColor);
        spannableString.setSpan(foregroundColorOfTel,
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Changes and returns the passed string, so it can be chained with the other helpers.
     */
    public static SpannableString applyColor(SpannableString spannableString, int startIndex, int endIndex, int foregroundColor) {

        ForegroundColorSpan foregroundColorOfTel = new ForegroundColorSpan(foregroundColor);
        spannableString.setSpan(foregroundColorOfTel,
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * A ClickableSpan only reacts to taps when the TextView has a LinkMovementMethod, which the
     * caller must set.
     */
    public static SpannableString applyClick(SpannableString spannableString, int startIndex, int endIndex, ClickableSpan clickableSpan) {

        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString setBold(SpannableString spannableString, int startIndex, int endIndex) {

        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString applyUnderline(SpannableString spannableString, int startIndex, int endIndex) {

        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        // The whole string must match: '1', then a digit 3-9, then nine more digits, 11 in all. A
        // second digit of 2, a leading "+86" or any extra character fails.
        String regexPhone = "^1[3-9]\\d{9}$";

        return text.matches(regexPhone);
    }

}
