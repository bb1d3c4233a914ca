/*
 * Each test starts with the static recordings on the SDK classes and on JNIHelper reset. It
 * launches PlatformActivity through the package's launch intent and advances the paused main
 * looper with idle or idleFor. Afterwards the activity is torn down and AdjustManager destroyed,
 * so no static state reaches the next test.
 */
package games.spearmint.sevendots;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.answers.Answers;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches the game as Android does, and clears what the stand-ins recorded in earlier tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<PlatformActivity> controller;
    protected PlatformActivity activity;

    @Before
    public void clearStandIns() {
        // These fields are static and survive between tests; without this reset, one test's
        // entries would show up in the next.
        MobileAds.paidValue = null;
        MobileAds.requests.clear();
        Adjust.config = null;
        Adjust.setAttribution(null);
        Adjust.resumed = false;
        Adjust.events.clear();
        Adjust.adRevenues.clear();
        Adjust.pushToken = null;
        AppEventsLogger.logged.clear();
        Answers.getInstance().logged.clear();
        FirebaseAnalytics.logged.clear();
        ShareDialog.shown = null;
        IronSource.resumed = null;
        JNIHelper.bannerVisible = null;
        JNIHelper.videosCompleted = 0;
    }

    @After
    public void finishGame() {
        // Skipped when a test already destroyed the activity, so it is not torn down twice.
        if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        // AdjustManager is static and outlives the activity, so it is destroyed separately, even
        // when no activity was launched.
        AdjustManager.destroy();
    }

    protected PlatformActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the onResume effects are in place on return.
        controller = Robolectric.buildActivity(PlatformActivity.class, launcher).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        // Runs every task due now on the main looper without moving the clock. idleFor also
        // advances the clock, so delayed tasks that come due run in order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
