/*
 * Compares the installed version code with the last one stored in private preferences and posts a
 * notification only when a stored value exists and is lower, then stores the current version in
 * every case. Calling init on each start therefore shows the notification once per upgrade: a
 * first install stores its version silently, and later starts with an unchanged version do
 * nothing.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.jalnetra.wearlibrary.R;

/**
 * After an upgrade, shows once a notification that sends the given PendingIntent when tapped.
 */
public class WhatsNewNotification {
    private static final String CHANNEL = "whats_new";

    public static void init(Context context, int notificationId, int iconResId, int appNameResId, PendingIntent clickedPendingIntent) {
        long version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, nothing is shown or stored.
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("WhatsNewNotification", Context.MODE_PRIVATE);
        // -1 means no version has been stored yet.
        long shownVersion = prefs.getLong("version", -1);
        // A first install has nothing new to tell.
        if (shownVersion != -1 && shownVersion < version) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.link_whats_new_channel), NotificationManager.IMPORTANCE_DEFAULT));
            String appName = context.getString(appNameResId);
            Notification notification = new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(iconResId)
                    .setContentTitle(appName)
                    .setContentText(context.getString(R.string.link_whats_new, appName))
                    .setContentIntent(clickedPendingIntent)
                    .setAutoCancel(true)
                    .build();
            // The caller's notificationId lets a later notify with the same id replace this one.
            manager.notify(notificationId, notification);
        }
        // Stored after the check, also on a first install or a downgrade: stored 5 and installed 6
        // shows the notification once, and the next start sees 6 against 6 and stays silent.
        prefs.edit().putLong("version", version).apply();
    }
}
