/*
 * Checks the notification receiver through a launched game. Scheduling stores the notification
 * type and its data in default shared preferences and sets one elapsed-realtime alarm. When the
 * alarm fires, or onReceive is called directly, the receiver reads those preferences and posts
 * notification id 1 on the general_notif channel. Scheduling replaces or cancels the single
 * pending alarm, and needs a running game activity.
 */
package games.spearmint.sevendots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotifRecieverTest extends GameTest {
    @Test
    public void channelIsHighImportanceWithLightsAndVibration() {
        launch();
        // The channel exists because GameActivity creates it during launch.
        NotificationChannel channel = notifications().getNotificationChannel("general_notif");
        assertEquals("General notifications", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void answerNotificationIsPostedWhenItsAlarmFires() {
        launch();
        // 30 minutes becomes an ELAPSED_REALTIME alarm 30 * 60 * 1000 ms from now. The word is
        // stored for the receiver to read when the alarm fires.
        LocalNotifReciever.scheduleAnswerNotif("DOTS", 30);
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60 * 1000, alarm.getTriggerAtMs());
        assertEquals("DOTS", preferences().getString("notif_word", ""));
        // Firing the alarm reaches the receiver, which builds the title from the stored word
        // followed by "!".
        alarms().fireAlarm(alarm);
        idle();
        Notification notification = posted();
        assertEquals("general_notif", notification.getChannelId());
        assertEquals("DOTS!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Is this the word you trying to solve?", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void freeHintsNotificationCountsStoredHintsOrFive() {
        launch();
        // 3 hints after 10 minutes; the title takes the hint count from preferences.
        LocalNotifReciever.scheduleFreeHintsNotif(3, 10);
        idle();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertEquals("3 FREE HINTS!", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come collect free hints before it expires!", posted().extras.getString(Notification.EXTRA_TEXT));

        // With the stored count removed, the receiver falls back to 5. The repost reuses id 1, so
        // only one notification remains.
        preferences().edit().remove("notif_hints").commit();
        receive();
        assertEquals("5 FREE HINTS!", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void scheduleReplacesOrCancelsThePendingAlarm() {
        launch();
        LocalNotifReciever.scheduleAnswerNotif("DOTS", 30);
        // The second schedule replaces the pending alarm instead of adding one, so only the
        // 60-minute alarm remains.
        LocalNotifReciever.scheduleFreeHintsNotif(4, 60);
        idle();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 60 * 60 * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // A delay of 0 cancels the pending alarm but leaves the stored type and hint count from
        // the previous schedule.
        LocalNotifReciever.scheduleAnswerNotif("WORD", 0);
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("free_hints", preferences().getString("notif_type", ""));
        assertEquals(4, preferences().getInt("notif_hints", 0));

        // With no running game activity, scheduling sets no alarm.
        controller.pause().stop().destroy();
        LocalNotifReciever.scheduleAnswerNotif("DOTS", 30);
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void emptyOrUnknownTypePostsNothing() {
        launch();
        // No stored type, then an unrecognised type: neither posts anything.
        receive();
        preferences().edit().putString("notif_type", "daily_bonus").commit();
        receive();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void tappingTheNotificationOpensTheGame() {
        launch();
        preferences().edit().putString("notif_type", "answer_notif").commit();
        receive();
        Notification notification = posted();
        // The tap intent opens PlatformActivity, and the notification carries both the small and
        // the large icon.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlatformActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(R.drawable.ic_stat_notif, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
    }

    private void receive() {
        // Calls onReceive directly, without an alarm, so the result depends only on what is stored
        // in preferences.
        new LocalNotifReciever().onReceive(activity, new Intent(activity, LocalNotifReciever.class));
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        // Every notification is posted under id 1, so this reads the latest one.
        return shadowOf(notifications()).getNotification(1);
    }
}
