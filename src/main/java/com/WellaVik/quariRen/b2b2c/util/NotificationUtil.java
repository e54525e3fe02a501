/*
 * Builds a notification that opens the given intent; on Android 8.0 (API 26) and later it first
 * registers a low-importance channel, because builders on those versions post only through a
 * channel. Whether it is ongoing or auto-cancelled follows from the two scan flags.
 */
package com.WellaVik.quariRen.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import kr.co.zendero.smartoffice.R;

/** Builds the scan and result notifications. */
public final class NotificationUtil {
    static final String CHANNEL_ID = "quariren_scan";

    /**
     * A notification that opens intent. While a background scan runs it stays (ongoing);
     * one that leads to the result log goes away when tapped.
     */
    public static Notification buildNotification(Context context, PendingIntent intent, String message, String title,
            String subTitle, int iconId, boolean useBackgroundScan, boolean showResultLog) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not duplicate it, so this runs
            // safely on every build; an existing channel keeps its importance.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.quariren_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Background scan without result log gives ongoing and not auto-cancel; result log gives
        // auto-cancel and not ongoing whatever the scan flag; both false gives neither.
        return builder.setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(subTitle)
                .setContentIntent(intent)
                .setOngoing(useBackgroundScan && !showResultLog)
                .setAutoCancel(showResultLog)
                .build();
    }
}
