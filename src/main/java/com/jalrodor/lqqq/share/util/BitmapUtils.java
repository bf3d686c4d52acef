/*
 * Encodes a bitmap into an in-memory PNG byte array, optionally recycling the bitmap afterwards.
 */
package com.jalrodor.lqqq.share.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static byte[] toPngBytes(Bitmap bitmap, boolean isToRecycle){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling happens only after compress has finished, so a caller passing true must not
        // use the bitmap again.
        if(isToRecycle){
            bitmap.recycle();
        }
        byte[] buffer = baos.toByteArray();
        try {
            baos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return buffer;
    }
}
