/*
 * Puts an unread count on the launcher icon or on a notification, choosing the mechanism by
 * Build.MANUFACTURER. fetchBadgeCount and fetchAndUpdateNotificationBadge post to a server, parse
 * the reply into BadgeCount on the main thread, and pass its data value on. For the launcher icon
 * that value goes to setBadgeNumber; for the notification it goes to the notification-count path.
 * setBadgeNumber either calls a launcher content provider, sends a broadcast with package and
 * class extras, or sends an install-shortcut broadcast whose icon is redrawn with the count in a
 * rounded pill. The launcher-class helpers supply the activity name these calls need, and the
 * shared badgeColor field colours every pill.
 */
package app.com.kk_patient.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.R;
import app.com.kk_patient.activity.StartActivity;
import app.com.kk_patient.bean.BadgeCount;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.util.List;

public class BadgeUtil {
    /**
     * Parsed once when the class loads; both pill builders paint with it, so changing it recolours
     * every badge.
     */
    private static final int badgeColor = Color.parseColor("#CCFF0000"); // 半透明红色


    /**
     * Acts only when the maker string matches, ignoring case; on any other device the notification
     * is left untouched and no fallback runs.
     */
    public static void updateXiaomiBadge(Context context, Notification notification, int count) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            setNotificationBadgeCount(context, notification, count);
        }
    }

    /**
     * Dispatch is first-match on Build.MANUFACTURER, ignoring case. Every unmatched maker falls
     * through to addShortcut, which is given noTitle true so the large icon variant is drawn. The
     * count becomes text there, e.g. 7 becomes "7".
     */
    public static void setBadgeNumber(Context context, int count) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            setHuaweiBadge(context, count);
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            setSamsungBadge(context, count);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            sendLauncherBadge(context, count);
        } else {
            BadgeUtil.addShortcut(context, StartActivity.class, true, "" + count, true);
        }
    }

    /**
     * The package name and the class of this package's launch intent fill the extras, so the
     * package must have a launch intent whose component supplies className.
     */
    public static void sendLauncherBadge(Context context, int badgeNum) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        ComponentName componentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        String launcherClassName = componentName.getClassName();
        intent.putExtra("className", launcherClassName);
        intent.putExtra("notificationNum", badgeNum);
        context.sendBroadcast(intent);
    }

    /**
     * Passes the package, the launcher class and the count to the launcher's content provider
     * through ContentResolver.call. Any exception, including an absent provider, is swallowed, so
     * callers never see a failure.
     */
    public static void setHuaweiBadge(Context context, int count) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName()); // 包名
            bundle.putString("class", getLauncherClassName(context));    // 启动类路径
            bundle.putInt("badgenumber", count);    // 角标数量
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    bundle
            ); // 调用ContentProvider更新角标
        } catch (Exception e) {
            // 适配失败，保持空实现，不尝试其他方式
        }
    }

    public static void setNotificationBadgeCount(Context context, Notification notification, int count) {
        // 通过反射设置通知的消息数，失败时改为发送广播设置角标
        try {
            // Reads the notification's hidden extraNotification field and calls
            // setMessageCount(int) on it. If the field or the method is absent, the exception
            // sends control to the broadcast below.
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method method = miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(miuiNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // The component extra has the form "package/class", built from getLauncherClassName.
            intent.putExtra("android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/" + getLauncherClassName(context));
            // A count of 0 is sent as an empty string and any other count as its digits, e.g. 5 as
            // "5".
            intent.putExtra("android.intent.extra.update_application_message_text",
                    String.valueOf(count == 0 ? "" : count));
            context.sendBroadcast(intent);
        }
    }


    public static void setSamsungBadge(Context context, int count) {
        // getLauncherActivityName returns null when no launcher activity of this package is found,
        // and the class extra is then null.
        String launcherClassName = getLauncherActivityName(context);
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count", count);
        localIntent.putExtra("badge_count_package_name", context.getPackageName());
        localIntent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(localIntent);
    }

    /**
     * Scales the source bitmap into an app_icon_size square. When showBadge is set, it also draws
     * the count in white bold text on a rounded pill at the top-right corner.
     */
    public static Bitmap drawBadgeIcon(Context context, Bitmap bitmap, boolean showBadge, String num) {
        // Dividing density by 1.5 makes sizes relative to a 1.5x screen: at density 3.0 mDensity
        // is 2.0, giving 40px text and a 60px pill height.
        float mDensity = context.getResources().getDisplayMetrics().density / 1.5f;
        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);

        Bitmap result = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // src covers the whole input and dst the whole output, so an input of any size is
        // stretched to fill the square.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(bitmap, src, dst, paint);

        if (showBadge) {
            //draw tips bitmap
            if (TextUtils.isEmpty(num)) {
                // Null or empty text here, and non-digit text below, both fall back to "0", so
                // Integer.valueOf only ever sees digits.
                num = "0";
            }
            if (!TextUtils.isDigitsOnly(num)) {
                Log.e("AppShortCutUtil", "the num is not digit :" + num);
                num = "0";
            }
            // Counts above 99 are capped, e.g. "150" becomes "99+", which is then measured like
            // any other text.
            if (Integer.valueOf(num) > 99) {
                num = "99+";
            }
            float text_size = 20 * mDensity;
            Paint tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            tipsPaint.setColor(Color.WHITE);
            tipsPaint.setTextSize(text_size);
            tipsPaint.setTypeface(Typeface.DEFAULT_BOLD);

            int textWidth = (int) tipsPaint.measureText(num, 0, num.length());

            int radiusHeight = (int) (30 * mDensity);
            int radiusWidth = radiusHeight;
            // The pill stays square unless the text is wider than its height. With mDensity 2.0
            // and text 70px wide, radiusWidth becomes 20 + 70 = 90.
            if (textWidth > radiusHeight) {
                radiusWidth = (int) (10 * mDensity + textWidth);
            }
            {
                // save/restore scopes the translate to the pill alone, so the text that follows is
                // placed in plain icon coordinates.
                canvas.save();
                // get badge background and draw bitmap
                ShapeDrawable badgeBg = createBadgeBackground(context);

                badgeBg.setIntrinsicHeight(radiusHeight);
                badgeBg.setIntrinsicWidth(radiusWidth);

                badgeBg.setBounds(0, 0, radiusWidth, radiusHeight);
                // Moves the origin so the pill's right edge meets the icon's right edge at the
                // very top.
                canvas.translate(iconSize - radiusWidth, 0);
                badgeBg.draw(canvas);
                canvas.restore();
                // The pill's centre is at iconSize - radiusWidth / 2, and subtracting half the
                // text width gives iconSize - (radiusWidth + textWidth) / 2, which centres the
                // text. The baseline is fixed at 22 * mDensity.
                canvas.drawText(num, iconSize - (radiusWidth + textWidth) / 2, 22 * mDensity, tipsPaint);
            }
        }
        return result;
    }

    /**
     * Follows the same steps as drawBadgeIcon, but with 25 * mDensity text and a pill inset from
     * the corner by adjustX. addShortcut uses this variant when noTitle is true.
     */
    public static Bitmap drawLargeBadgeIcon(Context context, Bitmap bitmap, boolean showBadge, String num) {
        float mDensity = context.getResources().getDisplayMetrics().density / 1.5f;
        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);

        Bitmap result = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(bitmap, src, dst, paint);

        if (showBadge) {
            //draw tips bitmap
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            if (!TextUtils.isDigitsOnly(num)) {
                Log.e("AppShortCutUtil", "the num is not digit :" + num);
                num = "0";
            }
            if (Integer.valueOf(num) > 99) {
                num = "99+";
            }
            float text_size = 25 * mDensity;
            Paint tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            tipsPaint.setColor(Color.WHITE);
            tipsPaint.setTextSize(text_size);
            tipsPaint.setTypeface(Typeface.DEFAULT_BOLD);

            int textWidth = (int) tipsPaint.measureText(num, 0, num.length());
            // adjustX is the inset unit: at mDensity 2.0 it is 4px, so the pill height is (30 + 4)
            // * 2 = 68px and the text size is 50px.
            int adjustX = (int) (2 * mDensity);

            int radiusHeight = (int) ((15 * mDensity + adjustX) * 2);
            int radiusWidth = radiusHeight;
            if (textWidth > radiusHeight) {
                radiusWidth = (int) (10 * mDensity + textWidth + adjustX * 2);
            }
            {
                canvas.save();
                // get badge background and draw bitmap
                ShapeDrawable badgeBg = createEmptyBadgeBackground(context);

                badgeBg.setIntrinsicHeight(radiusHeight);
                badgeBg.setIntrinsicWidth(radiusWidth);

                badgeBg.setBounds(0, 0, radiusWidth, radiusHeight);
                // The pill sits adjustX in from the right edge and 2 * adjustX down from the top.
                canvas.translate(iconSize - radiusWidth - adjustX, adjustX * 2);
                badgeBg.draw(canvas);
                canvas.restore();
                // The pill's centre is at iconSize - adjustX - radiusWidth / 2, so the text starts
                // at iconSize - (radiusWidth + textWidth + 2 * adjustX) / 2. At mDensity 2.0 the
                // baseline is 50 + 4 * 2.5 = 60px.
                canvas.drawText(num, iconSize - (radiusWidth + textWidth + adjustX * 2) / 2, (float) (text_size + adjustX * 2.5), tipsPaint);
            }
        }
        return result;
    }


    // 添加桌面快捷方式
    // showBadge: 是否在图标上绘制角标
    // shortcutText: 角标上显示的数字
    // noTitle: true 时使用大号角标图标
    public static void addShortcut(Context context, Class<?> activityClass, boolean showBadge, String shortcutText,
                                   boolean noTitle) {
        // The badge is baked into the icon of a shortcut that this broadcast asks the launcher to
        // install, rather than set on the existing icon.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        intent.putExtra("duplicate", false); // 不允许重复创建

        // The shortcut starts activityClass with MAIN and LAUNCHER, the same way the app's own
        // icon starts it.
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.setClass(context, activityClass);//android:name=包名+类名
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);

        // Both branches cast ic_launcher to BitmapDrawable, so that resource must resolve to a
        // bitmap drawable or the cast throws.
        if (noTitle) {
            //在快捷方式上放图片
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, drawLargeBadgeIcon(context, ((BitmapDrawable) context
                    .getResources().getDrawable(R.drawable.ic_launcher)).getBitmap(), showBadge, shortcutText));
        } else {
            //在快捷方式上放图片
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, drawBadgeIcon(context, ((BitmapDrawable) context
                    .getResources().getDrawable(R.drawable.ic_launcher)).getBitmap(), showBadge, shortcutText));
        }


        context.sendBroadcast(intent);
    }

    /**
     * Scans every MAIN/LAUNCHER activity on the device and returns the first whose package equals
     * this app's, ignoring case. It returns null when none match or the query throws.
     */
    public static String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo res : resolves) {
                String pkgName = res.activityInfo.applicationInfo.packageName;
                if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                    return res.activityInfo.name;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    //create badge background
    private static ShapeDrawable createBadgeBackground(Context context) {
        // The radius is 8dp converted to pixels and applied to all four corners, e.g. 24px at
        // density 3.0, so a 60px pill has strongly rounded ends.
        int r = dpToPx(context, 8);
        float[] rids = new float[]{r, r, r, r, r, r, r, r};    //半径从左上角顺时针计
        RoundRectShape shape = new RoundRectShape(rids, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);

        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }

    /**
     * Builds the same 8dp rounded shape in badgeColor as createBadgeBackground; drawLargeBadgeIcon
     * uses this one.
     */
    private static ShapeDrawable createEmptyBadgeBackground(Context context) {
        int r = dpToPx(context, 8);
        float[] rids = new float[]{r, r, r, r, r, r, r, r};    //半径从左上角顺时针计
        int offset = dpToPx(context, 2);
        RoundRectShape shape = new RoundRectShape(rids, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(badgeColor);
        return drawable;
    }

    //dp to px
    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast truncates, e.g. 8dp at
        // density 2.75 is 22px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Resolves the launcher activity limited to this package, first among default-category matches
     * and then with no flags. The result feeds the class extras of the provider call and of the
     * notification broadcast.
     */
    private static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // 备选方案：不带标志再查询一次

        if (resolveInfo == null) {
            resolveInfo = packageManager.resolveActivity(intent, 0);
        }

        return resolveInfo.activityInfo.name;
    }

    // 应用进程存在且不在前台时返回 true
    public static boolean isAppInBackground(Context context) {
        // Returns true only when this app's process is listed with an importance other than
        // foreground; when no listed process matches the package name, it returns false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }




    /**
     * 刷新角标数量
     */
    public static void refreshBadge() {
        // Only delegates, so the icon badge is always refreshed from the server and never from a
        // cached value.
        fetchBadgeCount();
    }

    /**
     * 从服务器获取角标数量
     */
    public static void fetchBadgeCount() {
        // Posts an empty body. Only onSuccessOnMain acts, so errors and the background success
        // callback leave the badge unchanged.
        HttpClient.clear()
                .postJson("https://api.health.example/baseapi/untreated/drWorkAndPatNoDetailMsgStatistics",
                        "",
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String body) {
                            }

                            @Override
                            public void onSuccessOnMain(String body) {
                                super.onSuccessOnMain(body);
                                // Parses the reply on the main thread and hands getData() on as
                                // the count, e.g. a data value of 3 becomes badge 3 through
                                // setBadgeNumber.
                                Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                                BadgeCount badgeCount = gson.fromJson(body, BadgeCount.class);

                                BadgeUtil.setBadgeNumber(KKApplication.instance, badgeCount.getData());
                            }

                            @Override
                            public void onError(String code, String body) {
                            }
                        });
    }

    /**
     * 更新通知栏角标（仅对Xiaomi设备）
     * @param notificationManager 通知管理器
     * @param sticky               要更新并重新显示的通知
     */
    public static void updateNotificationBadge(NotificationManager notificationManager, Notification sticky) {
        // Only delegates; the notification is updated when the network reply arrives, not within
        // this call.
        fetchAndUpdateNotificationBadge(notificationManager, sticky);
    }

    /**
     * 从服务器获取角标数量并更新通知栏
     */
    public static void fetchAndUpdateNotificationBadge(NotificationManager notificationManager, Notification sticky) {
        // Sends the same request as fetchBadgeCount; the callback captures the manager and the
        // notification passed in and uses them once the count arrives.
        HttpClient.clear()
                .postJson("https://api.health.example/baseapi/untreated/drWorkAndPatNoDetailMsgStatistics",
                        "",
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String body) {
                            }

                            @Override
                            public void onSuccessOnMain(String body) {
                                super.onSuccessOnMain(body);
                                Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                                // The parsed count is written into sticky, on matching devices
                                // only, and sticky is then re-posted with id 2, replacing any
                                // posted notification with that id.
                                BadgeCount badgeCount = gson.fromJson(body, BadgeCount.class);

                                // 更新小米设备角标
                                BadgeUtil.updateXiaomiBadge(KKApplication.instance, sticky, badgeCount.getData());
                                
                                // 重新显示通知
                                notificationManager.notify(2, sticky);
                            }

                            @Override
                            public void onError(String code, String body) {
                            }
                        });
    }

}
