/*
 * Schedules one delayed local notification for the game and shows it when the alarm fires. Both
 * schedule methods share one PendingIntent: each cancels whatever alarm is pending, stores the
 * notification's kind and payload in default shared preferences, then sets an elapsed-realtime
 * alarm. When the alarm broadcasts back to this receiver, onReceive reads those preferences to
 * choose the title and text, and createNotif posts the notification. On Android 8.0 and up,
 * createNotifChannel must have run first so the "general_notif" channel exists.
 */
package games.spearmint.sevendots;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

/**
 * Broadcast target of both alarms; it keeps no state of its own, and everything it shows comes
 * from the preferences written when the alarm was scheduled.
 */
public class LocalNotifReciever extends BroadcastReceiver {
// ---------------------------------------------------------------------
// Methods for connecting with game (class name needs to be used in Android Manifest!!!)
// ---------------------------------------------------------------------
public static void createNotifChannel(Context context ) {
    // Channels exist only from API 26, so on older versions this method does nothing.
    if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ) { 
        // Must match the ID used in createNotif, or notifications are posted to a channel that was
        // never created.
        final String ID = "general_notif";
        final String catName = "General notifications";
        final String description = "Game notifications";

        NotificationChannel channel = new NotificationChannel( ID, catName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.YELLOW);
        channel.enableVibration(true);
        NotificationManager notificationMan= (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE  );
        notificationMan.createNotificationChannel(channel);
    }
}


// Notifications
public static void scheduleAnswerNotif(String answerWord, int minutes) {
    final GameActivity activity = GameActivity.getActivity();
    // With no current activity the request is dropped silently and any pending alarm is left
    // unchanged.
    if(activity==null) return;
    activity.run( new Runnable() { public void run() {
        final AlarmManager alarmMan = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(activity, LocalNotifReciever.class);   // <------ ENTER BROADCAST RECEIVER HERE (also in manifest)
        // Same target class, same empty intent and request code 1 as in scheduleFreeHintsNotif, so
        // both methods get the same PendingIntent and scheduling one replaces the other's alarm.
        final PendingIntent pending = PendingIntent.getBroadcast(activity, 1, notificationIntent, 0);

        alarmMan.cancel(pending);   // cancel any previous alarm so only one is pending

        // Zero minutes only cancels; the preferences keep their old values, but no alarm will read
        // them.
        if( minutes==0) return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( activity ).edit();
        editor.putString("notif_type", "answer_notif");
        editor.putString("notif_word", answerWord);
        editor.apply();
        
        // The delay is in milliseconds on the elapsed-realtime clock, which counts time since
        // boot, so changing the wall clock does not move the alarm. For example, 30 minutes adds
        // 30 * 1000 * 60 = 1,800,000 ms.
        alarmMan.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + minutes * 1000 * 60, pending);
    } });
}


public static void scheduleFreeHintsNotif(int hintCount, int minutes) {
    final GameActivity activity = GameActivity.getActivity();
    if(activity==null) return;
    activity.run( new Runnable() { public void run() {
        final AlarmManager alarmMan = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(activity, LocalNotifReciever.class);   // <------ ENTER BROADCAST RECEIVER HERE (also in manifest)
        final PendingIntent pending = PendingIntent.getBroadcast(activity, 1, notificationIntent, 0);

        alarmMan.cancel(pending);   // cancel any previous alarm so only one is pending

        if( minutes==0) return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( activity ).edit();
        editor.putString("notif_type", "free_hints");
        // Only the hint count is written; a stale notif_word may remain, but onReceive ignores it
        // for this type.
        editor.putInt("notif_hints", hintCount);
        editor.apply();

        alarmMan.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + minutes * 1000 * 60, pending);
    } });
}
// ---------------------------------------------------------------------






@Override
public void onReceive(Context context, Intent intent) {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
    // Holds the type from whichever schedule method last ran with a nonzero delay; an empty or
    // unknown value matches neither branch, so nothing is shown.
    String notifType = prefs.getString(  "notif_type", "" );

    // Check notif type
    if( notifType.equalsIgnoreCase("answer_notif") ) {
        String notifWord  = prefs.getString("notif_word", "");
        // For example, answerWord "APPLE" gives the title "APPLE!".
        createNotif( context, notifWord +"!", "Is this the word you trying to solve?" );
    }
    else if( notifType.equalsIgnoreCase("free_hints") ) {
        // Falls back to 5 hints if the key is missing.
        int hints  = prefs.getInt("notif_hints", 5);
        createNotif( context, hints +" FREE HINTS!", "Come collect free hints before it expires!" );
    }
}


private static void createNotif( Context context, String title, String description ) {
    // The fixed notification ID means each new notification replaces any earlier one still showing
    // instead of stacking.
    final String ID = "general_notif"; final int NOTIF_ID=1;

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ID );   // channel id is only used on Android 8.0 and up
    builder.setDefaults( Notification.DEFAULT_ALL );
    builder.setContentTitle( title );
    builder.setContentText( description );
    builder.setAutoCancel( true );
    builder.setBadgeIconType( NotificationCompat.BADGE_ICON_LARGE );
    builder.setSmallIcon(R.drawable.ic_stat_notif);
    Bitmap largeBMP = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round );
    builder.setLargeIcon( largeBMP );
    builder.setSound( RingtoneManager.getDefaultUri(  RingtoneManager.TYPE_NOTIFICATION ) );   // <----- change me for custom sound !

    Intent intent = new Intent( context, PlatformActivity.class);  // activity launched when the notification is tapped
    // FLAG_CANCEL_CURRENT drops any earlier content intent with request code 0 and builds a fresh
    // one, so tapping the notification opens PlatformActivity.
    builder.setContentIntent( PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT) );

    NotificationManager notificationMan = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
    notificationMan.notify( NOTIF_ID, builder.build());
}
}
