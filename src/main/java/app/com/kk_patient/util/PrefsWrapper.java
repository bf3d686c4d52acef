/*
 * Wraps one named preferences file, opened through the application instance with the given mode.
 * Every write goes through a single reused editor and is committed at once.
 */
package app.com.kk_patient.util;

import android.content.SharedPreferences;

import app.com.kk_patient.KKApplication;

public class PrefsWrapper {
    private String prefsName;
    private int mode;
    private SharedPreferences prefs;
    /**
     * Kept for the object's lifetime; each put and clear commits immediately, so changes are on
     * disk before the method returns.
     */
    private SharedPreferences.Editor editor;

    public PrefsWrapper(String name, int mode) {
        this.prefsName = name;
        this.mode = mode;
        // The application instance is used, so the file can be opened without an Activity.
        prefs = KKApplication.instance.getSharedPreferences(prefsName, mode);
        editor = prefs.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key in this file only, not in other preference files.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }
}
