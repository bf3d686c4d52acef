/*
 * Creates a high-importance notification channel with lights and vibration on Android 8.0 or
 * later, using the Context given at construction to reach the system NotificationManager.
 */
package app.com.elvonia.alicloudpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class NotificationChannelHelper {



     private Context context;

     public  NotificationChannelHelper(Context context) {
          this.context = context;
     }




    /**
     * On older versions this does nothing; the id passed here is the one notifications must name
     * to post on this channel, while the visible name and description are fixed strings.
     */
    public void createNotificationChannel(String id) {
        // android 8.0以上需要手动配置 推送通道以及绑定推送服务,如若不进行设置,默认采用同一个通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, "push notification channel", importance);
            notificationChannel.setDescription("push notification description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
