/*
 * Posts the punch reminder notification and clears all of the app's notifications. Tapping the
 * notification, or its "fichar" action, relaunches SplashActivity in a new task with
 * ACCESS_FROM_PUSH set.
 */
package app.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valtevel.lupe.R;
import com.valtevel.lupe.ui.activities.SplashActivity;

public class NotificationHelper {

    public static void cancelAllNotifications(Context c) {
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not just reminders.
        notificationManager.cancelAll();
    }

    /**
     * idPersonal is formatted into the alert_title string. id serves only as the PendingIntent
     * request code, so different ids keep separate launch intents.
     */
    public static void showNotification(Context c, String idPersonal, int id) {
        Intent intentPunchIn = new Intent(c, SplashActivity.class);
        intentPunchIn.putExtra("ACCESS_FROM_PUSH", true);
        // CLEAR_TASK together with NEW_TASK clears the existing task, so the splash screen starts
        // a fresh stack.
        intentPunchIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntentPunchIn = PendingIntent.getActivity(c, id ,intentPunchIn, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(c, c.getString(R.string.default_notification_channel_id))
                .setContentTitle(c.getString(R.string.alert_title, idPersonal))
                .setContentText(c.getString(R.string.alert_message))
                .setAutoCancel(true)
                .addAction(R.drawable.ic_arrows_pink, c.getString(R.string.fichar), pendingIntentPunchIn)
                .setContentIntent(pendingIntentPunchIn)
                .setSmallIcon(R.drawable.ic_time_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, a notification needs its channel to exist. Creating a channel
        // that already exists has no effect, so calling this each time is harmless. The channel id
        // is reused as its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(c.getString(R.string.default_notification_channel_id),c.getString(R.string.default_notification_channel_id),NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The notification id is always 0, so each new reminder replaces the previous one rather
        // than stacking.
        notificationManager.notify(0, notification.build());
    }
}
