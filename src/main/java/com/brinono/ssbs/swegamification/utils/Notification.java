/*
 * Posts one warning notification through the system NotificationManager, using the GMApplication
 * instance as context so callers need no Activity. The app name is the title and the message is
 * the body.
 */
package com.brinono.ssbs.swegamification.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;

/**
 * Notifications the app shows outside its screens.
 */
public class Notification {

    private static final String WARNING_CHANNEL = "WarningNotification";
    private static final int WARNING_NOTIFICATION_IDENTIFIER = 2;

    /**
     * Shows the message as a warning; a newer warning replaces the shown one.
     */
    public static void showWarningNotification(String message) {
        Context context = GMApplication.getInstance();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on, and on those versions a notification is posted to
        // a channel id. Creating a channel that already exists changes nothing, so doing it on
        // every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(WARNING_CHANNEL,
                    WARNING_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // BigTextStyle lets a long message expand to its full text, while setContentText gives the
        // single collapsed line.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, WARNING_CHANNEL)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_launcher);

        notificationManager.notify(WARNING_NOTIFICATION_IDENTIFIER, notification.build());
    }
}
