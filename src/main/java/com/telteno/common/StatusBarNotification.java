/*
 * Posts and removes the app's status-bar notices, one per notification type; the type is the
 * notice's id, so a new notice of a type replaces the shown one. Tapping a notice fires the
 * intent that NotificationPendingIntent makes for its type.
 */
package com.telteno.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.telteno.browser.R;

public class StatusBarNotification {
    private static final String CHANNEL_ID = "fsms";

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    public StatusBarNotification(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public boolean addNotification(int notificationType, String tickerText, String title, String message) {
        if (mNotificationManager == null) {
            return false;
        }
        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.PRODUCT_NAME), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.a0fsms_icon)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(NotificationPendingIntent.Create(mContext, notificationType));
        mNotificationManager.notify(notificationType, builder.build());
        return true;
    }

    public void removeNotification(int notificationType) {
        mNotificationManager.cancel(notificationType);
    }

    public void removeAllNotifications() {
        mNotificationManager.cancelAll();
    }
}
