/*
 * Appends current milliseconds to a prefix: at 12345 ms, "img" gives "img12345" and null gives
 * "12345".
 */
package com.jalrodor.lqqq.share.util;

public class TimeStampUtils {

    public static String appendTimestamp(String type){
        if(type == null){
            type = String.valueOf(System.currentTimeMillis());
        }else {
            type = type + System.currentTimeMillis();
        }
        return type;
    }
}
