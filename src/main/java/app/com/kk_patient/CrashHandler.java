/*
 * Uncaught-exception handler that init installs as the default for every thread and that logs each
 * throwable. A crash on the thread with id 1 finishes every tracked activity and then kills the
 * process; a crash on any other thread only interrupts that thread.
 */
package app.com.kk_patient;

import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private KKApplication app;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Must run before any crash occurs, so that app is set when the thread-id-1 branch calls
     * finishAllActivities.
     */
    public void init(KKApplication app) {
        this.app = app;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // String.valueOf turns a null exception message into the text "null" before it is logged.
        Log.e("kk_patient", String.valueOf(ex.getMessage()));
        ex.printStackTrace();
        if (thread.getId() != 1) { // 如果不是主线程异常
            thread.interrupt(); // 中断该线程
        } else { // 如果是主线程异常
            app.finishAllActivities(); // 关闭所有 Activity
            android.os.Process.killProcess(android.os.Process.myPid()); // 杀死当前进程
        }
    }
}
