/*
 * Plays one scripted session of the game under Robolectric and prints what each call returned or
 * caused, asserting nothing. launch() comes first because every later step reads the activity it
 * sets up. The ad, analytics and share stubs record into static fields such as
 * MobileAds.paidValue, AppEventsLogger.logged, Adjust.adRevenues and ShareDialog.shown, which this
 * method presets or reads back. The stubs post their callbacks to the main looper, so each call is
 * followed by idle() or idleFor() before its outcome is read.
 */
package games.spearmint.sevendots;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;

import games.spearmint.ads.AdsUtils;
import games.spearmint.unity.Plugin;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: launches the game as Android does, then plays the native game's and the Unity host's
 * part and prints what each call returned or caused. Run it with: mvn test -Dtest=StartExample
 */
public class StartExample extends GameTest {
    @Test
    public void playOneSession() throws Exception {
        launch();
        say("launched %s, content %s", activity.getClass().getSimpleName(), activity.mFrameLayout.getClass().getSimpleName());

        say("-- Unity host --");
        // The value printed is 50 dp times the screen density, so on an hdpi screen at 1.5 it
        // comes to 75.0 px.
        say("Plugin.getHeightInPixels(50 dp) = %.1f px", Plugin.getHeightInPixels(activity, 50));
        say("Plugin.getUserCountryCode = %s", Plugin.getUserCountryCode(activity));
        say("Plugin.getTopNonSafeArea = %d px", Plugin.getTopNonSafeArea(activity));
        Plugin.performHapticFeedback(activity, 1);
        say("Plugin.performHapticFeedback(1) performed constant %d", shadowOf(activity.mFrameLayout).lastHapticFeedbackPerformed());

        say("-- native game: ads --");
        // Each stub impression pays this value to the paid-event listener. It is in micros, so
        // 1,500,000 is 1.5 USD.
        MobileAds.paidValue = new AdValue("USD", 1500000);
        activity.showBannerAd();
        // The banner loads only while a network is connected, and its impression is posted to the
        // main looper, so it lands only after this idle.
        idle();
        say("showBannerAd: game told visible=%s, banner height %.0f px", JNIHelper.bannerVisible, activity.getBannerAdHeight());
        say("isAdAvailable(1) = %b", activity.isAdAvailable(1));
        activity.showInterstitialAd();
        idleFor(1000);
        say("showInterstitialAd: shown, then loaded again: isAdAvailable(1) = %b", activity.isAdAvailable(1));
        idleFor(2500);
        say("isAdAvailable(2) = %b", activity.isAdAvailable(2));
        // In the stub a rewarded show runs shown, paid impression, reward and dismissed in that
        // order, all in one posted task.
        activity.showRewardVideo();
        idleFor(1000);
        say("showRewardVideo: reward videos paid to the game = %d", JNIHelper.videosCompleted);
        // The stubs never clear these static lists, so they hold everything recorded since the
        // classes loaded in this JVM.
        for (Pair<String, android.os.Bundle> event : AppEventsLogger.logged) say("  tracked %s %s", event.first, event.second);
        for (AdjustAdRevenue revenue : Adjust.adRevenues) say("  ad revenue to Adjust: %s %.2f %s", revenue.source, revenue.revenue, revenue.currency);

        say("-- native game: notification --");
        LocalNotifReciever.scheduleAnswerNotif("DOTS", 30);
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Integer division truncates to whole minutes, so 1,799,999 ms prints as 29.
        say("scheduleAnswerNotif(DOTS, 30): alarm in %d min", (alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime()) / 60000);
        alarms.fireAlarm(alarm);
        idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        say("alarm fired: posted \"%s\" / \"%s\"", notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT));

        say("-- native game: share --");
        // A 32x20 PNG is written to screenshot.png in the files dir before the share, so the size
        // printed afterwards shows whether that file was the one shared.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "screenshot.png"))) {
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.shareOnFacebook();
        idle();
        SharePhoto photo = ShareDialog.shown.getPhotos().get(0);
        say("shareOnFacebook: shared %d photo of %dx%d", ShareDialog.shown.getPhotos().size(), photo.getBitmap().getWidth(), photo.getBitmap().getHeight());

        say("-- ad utilities --");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each of the five revenues is added with a limit of 3. If the newest three are kept
        // (0.001, 1.0 and 3.0), the average prints as 1.33 and the highest as 3.00.
        for (double revenue : new double[] {0.5, 2.0, 0.001, 1.0, 3.0}) AdsUtils.addHistoricalCPM(preferences, AdsUtils.ECPM_HISTORY_INTER, revenue, 3);
        say("eCPM history (newest 3 of 0.5, 2.0, 0.001, 1.0, 3.0): %s, average %.2f, highest %.2f",
                preferences.getString(AdsUtils.ECPM_HISTORY_INTER, ""),
                AdsUtils.getHistoricalAverageCPM(preferences, AdsUtils.ECPM_HISTORY_INTER),
                AdsUtils.getHistoricalHighestCPM(preferences, AdsUtils.ECPM_HISTORY_INTER));
        say("isNetworkAvailable = %b", AdsUtils.isNetworkAvailable(activity));
    }

    /**
     * String.format uses the default locale, so the decimal separator in the output follows it.
     */
    private static void say(String format, Object... args) {
        System.out.println(String.format(format, args));
    }
}
