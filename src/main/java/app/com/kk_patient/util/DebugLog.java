/*
 * Writes error-level log lines with a prefixed tag, only when the static flag is set; it starts
 * off.
 */
package app.com.kk_patient.util;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = false;

    public static void log(String tag, String text){
        if(enabled){
            Log.e("p---" + tag, text + " -");
        }
    }
}
