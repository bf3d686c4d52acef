/*
 * Wraps text in a SpannableString that colours one character range.
 */
package com.jalrodor.lqqq.share.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class HighlightTextUtils {

    public static SpannableString highlight(String text,int start,int end,int color){
        SpannableString spannableString = new SpannableString(text);
        // start is inclusive and end exclusive, so highlight("abcdefghijkl",5,10,c) colours
        // "fghij"; a range outside the text makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
