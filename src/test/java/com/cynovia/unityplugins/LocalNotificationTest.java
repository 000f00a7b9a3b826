/*
 * Tests local notifications end to end. UnityPluginZalvovanS schedules alarms whose intents carry
 * LocalNotificationReceiver extras. Firing an alarm makes the receiver post a notification and
 * broadcast a badge count. The cancel calls remove pending alarms or shown notifications. Alarms
 * are fired by hand through ShadowAlarmManager, notifications are read from the shadow
 * NotificationManager, and the badge is read back from the application's recorded broadcasts.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalvovan.knightssaga.LocalNotificationReceiver;
import com.zalvovan.knightssaga.R;
import com.zalvovan.knightssaga.SRNativeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends UnityHostTestBase {

    /**
     * Fetches a new shadow on each call, so it always shows the activity's current alarm list.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The last badge count published to the launcher, or -1. */
    private int badge() {
        // Walks from the newest broadcast backwards so the latest count wins. For example,
        // broadcasts of 1 then 0 give 0.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    // Scheduling sets an alarm 60 s ahead that, when it fires, posts notification 7 and adds one to the badge.
    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        // The call returns the id it was given. Its 60 seconds become 60000 ms on the
        // elapsed-realtime clock.
        assertEquals(7, UnityPluginZalvovanS.setLocalNotification(60, "Energy full", 7, true));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Exact equality holds only while the test clock stands still between scheduling and this
        // check.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent keeps the intent the receiver will get. The product name comes
        // from the app, not from the call's arguments.
        Intent extras = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Sample Game", extras.getStringExtra(LocalNotificationReceiver.NOTIFICATION_PRODUCTNAME));

        // The intent is delivered when the alarm fires. idle() lets that finish before the
        // notification is read.
        alarms().fireAlarm(alarm);
        idle();
        Notification notification = shadowOf(notifications()).getNotification(7);
        assertEquals("default", notification.getChannelId());
        assertEquals("Sample Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());
        assertEquals(SRNativeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // One shown notification gives a badge of 1.
        assertEquals(1, badge());
    }

    // A message-less intent posts nothing and leaves the badge; resuming the activity sets the badge back to 0.
    @Test
    public void emptyMessagePostsNothingAndResumeClearsTheBadge() {
        // The receiver is called directly with hand-built intents, bypassing alarms.
        LocalNotificationReceiver receiver = new LocalNotificationReceiver();
        receiver.onReceive(activity, new Intent().putExtra(LocalNotificationReceiver.NOTIFICATION_MESSAGE, "Hi"));
        // An intent with an id but no message posts nothing, so one notification and a badge of 1
        // remain.
        receiver.onReceive(activity, new Intent().putExtra(LocalNotificationReceiver.NOTIFICATION_ID, 3));
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(1, badge());
        // Going through pause and resume broadcasts a badge of 0.
        controller.pause().resume();
        assertEquals(0, badge());
    }

    // Cancelling removes that alarm only (an id never set does nothing); cancelling all removes the shown notifications.
    @Test
    public void cancelRemovesTheAlarmAndCancelAllTheNotifications() {
        // Schedules id 8 at 30 s and id 7 at 60 s.
        UnityPluginZalvovanS.setLocalNotificationWithBadge(30, "Hello", 8, false, 2);
        UnityPluginZalvovanS.setLocalNotification(60, "Energy full", 7, true);
        // Id 99 was never scheduled, so this must change nothing and not throw.
        UnityPluginZalvovanS.cancelLocalNotification(99);
        UnityPluginZalvovanS.cancelLocalNotification(7);
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The one alarm left carries id 8, which shows that cancelling matched on the id.
        assertEquals(8, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra(LocalNotificationReceiver.NOTIFICATION_ID, 0));

        alarms().fireAlarm(left.get(0));
        idle();
        assertEquals(1, shadowOf(notifications()).size());
        // Clears the notification already shown, not just pending alarms.
        UnityPluginZalvovanS.cancelAllLocalNotifications();
        idle();
        assertNull(shadowOf(notifications()).getNotification(8));
    }
}
