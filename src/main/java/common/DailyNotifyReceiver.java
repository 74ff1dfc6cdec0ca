/*
 * On each alarm broadcast, posts one reminder that opens MainTabActivity when tapped.
 */
package common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrivia.airenzi.activity.MainTabActivity;

/**
 * Woken by the daily alarm: reminds the user to study; the notification opens the main screen.
 */
public class DailyNotifyReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "daily_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later require the channel. Creating it again with the same id leaves the
        // existing channel unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "每日提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_IMMUTABLE keeps the intent fixed, and FLAG_UPDATE_CURRENT updates an existing
        // PendingIntent with request code 0 instead of making a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, MainTabActivity.newIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 makes each reminder replace the previous one instead of stacking.
        // setAutoCancel removes the notification once it is tapped.
        manager.notify(1, builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("学习时间到了")
                .setContentText("今天也来学几个生字吧")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
