/*
 * Sets a repeating wall-clock alarm that wakes the device and broadcasts to DailyNotifyReceiver.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {

    /** Wakes DailyNotifyReceiver at atMillis and then every intervalMillis. */
    public static void scheduleRepeating(Context context, long atMillis, long intervalMillis) {
        // Each call uses the same request code 0 and the same intent, so a new schedule replaces
        // the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DailyNotifyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atMillis, intervalMillis, pendingIntent);
    }
}
