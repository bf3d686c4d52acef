/*
 * Stores objects as Gson JSON strings in the app's default shared preferences and reads them back
 * into a given class.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * manage set/get shared preferences
 */
public class PrefsJsonStore {
    private static Gson gson = new Gson();

    public static <T> void putObject(Context context, String key, T obj) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = gson.toJson(obj);
        // commit writes synchronously, so the value is on disk when the method returns.
        myPrefs.edit().putString(key, json).commit();
    }

    /**
     * Returns null when the key is absent; otherwise the stored JSON is parsed into clazz.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = myPrefs.getString(key, null);
        if (json != null) {
            return gson.fromJson(json, clazz);
        }
        return null;
    }

    /**
     * Returns the raw string under the key, JSON or not, or null when it is absent.
     */
    public static String getString(Context context, String key) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return myPrefs.getString(key, null);
    }

}
