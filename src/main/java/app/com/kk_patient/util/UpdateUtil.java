/*
 * Handles app updates. downloadApk queues an APK download with the system DownloadManager and
 * saves the download id. isNewerVersion compares a server version string with the installed
 * versionName segment by segment. getAppVersionName supplies the installed version, and
 * parseVersionPart turns each dotted segment into an int.
 */
package app.com.kk_patient.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import app.com.kk_patient.KKApplication;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUtil {
    // 下载安装包并记录下载任务 id
    public static void downloadApk(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Passing either check is enough; a URL that fails both is ignored, with nothing queued or
        // stored.
        if (Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url)) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");

            // Deletes any earlier kkpatient.apk in the app's external files dir before the new
            // download is enqueued to that same file.
            File file = new File(context.getExternalFilesDir(null), "kkpatient.apk");
            if (file.exists()) {
                file.delete();
            }
            request.setDestinationUri(Uri.fromFile(file));
            // enqueue returns the id of the queued task, which is stored under the key "refernece"
            // in PrefsJsonStore.
            long refernece = downloadManager.enqueue(request);
            PrefsJsonStore.putObject(KKApplication.instance, "refernece", refernece);
        }

    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 比较两个版本号
     *
     * @param showVersion ：要比较的版本号
     * @return 是否有新版本
     */

    public static boolean isNewerVersion(Context context, String showVersion) {
        // Segments are compared as numbers, so "1.2.10" against an installed "1.2.9" is newer
        // because 10 > 9, which a plain string comparison would get wrong.
        String[] versionArray1 = showVersion.split("\\.");
        String[] versionArray2 = getAppVersionName(context).split("\\.");

        boolean isNewVersion = false;

        // Versions with different segment counts are never compared and count as not newer, e.g.
        // "1.3" against "1.2.0" gives false.
        if (versionArray1.length == versionArray2.length) {
            for (int i = 0; i < versionArray1.length; i++) {
                int newVersionPart = parseVersionPart(versionArray1[i]);
                int currentVersionPart = parseVersionPart(versionArray2[i]);
                // The first unequal segment decides, e.g. "1.3.0" against "1.2.9" is newer at the
                // second segment. Equal versions fall through as false.
                if (newVersionPart > currentVersionPart) {
                    isNewVersion = true;
                    break;
                } else if (newVersionPart < currentVersionPart) {
                    isNewVersion = false;
                    break;
                }
            }
        }

        return isNewVersion;
    }

    /**
     * Takes the first run of digits in the segment, e.g. "10" gives 10 and "3beta" gives 3.
     */
    private static int parseVersionPart(String versionPart) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(versionPart);
        matcher.find();
        return Integer.parseInt(matcher.group());
    }
}
