/*
 * Holds process-wide mutable login state and the current doctor, and fixed locations under
 * external storage for the app's folder and its voice and image subfolders. It also names the
 * permission that senders of the app's internal broadcasts must hold.
 */
package app.com.kk_patient;

import android.os.Environment;

import app.com.kk_patient.bean.doctor.Doctor;

public class AppConfig {
    public static boolean loggedIn;
    public static Doctor currentDoctor;
    //最外层文件夹路径
    public static final String appDir = Environment.getExternalStorageDirectory() + "/kkpatient";
    public static final String voiceDir = Environment.getExternalStorageDirectory() + "/kkpatient/voice";
    public static final String imageDir = Environment.getExternalStorageDirectory() + "/kkpatient/image";
    //应用内广播的接收器要求发送方持有此权限（签名级，见 AndroidManifest）
    public static final String broadcastPermission = "app.com.kk_patient.permission.BROADCAST";
}
