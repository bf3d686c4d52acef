/*
 * Reads the installed app's versionName from the package manager through the shared application
 * instance, and returns an empty string when the package lookup throws.
 */
package app.com.kk_patient.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.com.kk_patient.KKApplication;

public class AppVersion {
    public static String getVersionName() {
        String version_name = "";
        try {
            PackageManager manager = KKApplication.instance.getApplicationContext().getPackageManager();
            // Flag 0 requests only the basic package info, which already carries versionName.
            PackageInfo info = manager.getPackageInfo(KKApplication.instance.getPackageName(), 0);
            version_name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version_name;
    }}
