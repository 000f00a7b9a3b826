/*
 * Receives a broadcast carrying notification extras and, when the message is non-empty, posts a
 * system notification whose tap opens SRNativeActivity, then raises the icon badge count through
 * IconBadgeCountUpdate. On Android O and later it first makes sure a notification channel exists
 * and builds against it; older versions build without a channel and may add default sound and
 * vibration.
 */
package com.zalvovan.knightssaga;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    /**
     * Intent extra keys the sender must use; missing ints default to 0, the sound flag to false
     * and strings to null.
     */
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION_BADGE = "notification-badge";
    public static final String NOTIFICATION_MESSAGE = "notification-message";
    public static final String NOTIFICATION_PLAYSOUND = "notification-playsound";
    public static final String NOTIFICATION_PRODUCTNAME = "notification-productname";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        int badge = intent.getIntExtra(NOTIFICATION_BADGE, 0);
        String msg = intent.getStringExtra(NOTIFICATION_MESSAGE);
        boolean sound = intent.getBooleanExtra(NOTIFICATION_PLAYSOUND, false);
        String productName = intent.getStringExtra(NOTIFICATION_PRODUCTNAME);

        // An absent or empty message skips everything, including the badge increment.
        if (msg != null && msg.length() > 0) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent that launches SRNativeActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SRNativeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only on the first delivery; afterward the existing
                // channel and its importance are reused.
                if (notificationManager.getNotificationChannel(LOCAL_NOTIFICATION_CHANNEL_ID) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(LOCAL_NOTIFICATION_CHANNEL_ID, "Local", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The icon is looked up by resource name at run time; getIdentifier returns 0 when
                // no such drawable is found.
                Notification.Builder builder = new Notification.Builder(context, LOCAL_NOTIFICATION_CHANNEL_ID)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName()))
                        .setTicker(productName)
                        .setContentTitle(productName)
                        .setContentText(msg);
                notification  = builder.build();
            }
            else  {
                Notification.Builder builder = new Notification.Builder(context)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName()))
                        .setTicker(productName)
                        .setContentTitle(productName)
                        .setContentText(msg);

                // The playsound extra is consulted only in this pre-O branch.
                if (sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
                notification = builder.build();
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already shown replaces that notification, so senders that omit
            // the id all share id 0.
            notificationManager.notify(id, notification);

            IconBadgeCountUpdate.IncreaseIconBadgeCount(context);
        }
    }

    // Local Notification Channel ID
    private static final String LOCAL_NOTIFICATION_CHANNEL_ID = "default";
}
