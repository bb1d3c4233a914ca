/*
 * Drives the ad activity through a launched PlatformActivity and reads back what was recorded:
 * MobileAds.requests for load requests, JNIHelper for what the game was told, AppEventsLogger and
 * Adjust for tracking. Time-based cases advance the paused main looper in exact steps, so a delay
 * is pinned from both sides, one millisecond apart. Ad types 1, 2 and 3 are checked against the
 * interstitial, rewarded and fallback rewarded units.
 */
package games.spearmint.sevendots;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAppOptions;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.appevents.AppEventsLogger;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdActivityTest extends GameTest {
    /**
     * Ad unit ids compared with MobileAds.requests, which holds one unit id per load request in
     * the order the requests were made.
     */
    static final String BANNER = "ca-app-pub-0000000000000000/0000000001";
    static final String INTERSTITIAL = "ca-app-pub-0000000000000000/0000000002";
    static final String REWARDED = "ca-app-pub-0000000000000000/0000000003";
    static final String REWARDED_FALLBACK = "ca-app-pub-0000000000000000/0000000004";

    @Test
    public void launcherStartsTheGame() {
        launch();
        assertSame(activity, GameActivity.getActivity());
        assertSame(activity.mFrameLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("general_notif"));
        assertNotNull(AdjustManager.getInstance());
    }

    @Test
    public void adsLoadAtStaggeredTimesAfterInitialisation() {
        launch();
        // Only the interstitial is requested during launch, so type 1 is available at once and
        // type 2 is not.
        assertEquals(asList(INTERSTITIAL), MobileAds.requests);
        assertTrue(activity.isAdAvailable(1));
        assertFalse(activity.isAdAvailable(2));
        // The rewarded request is due 2500 ms after launch. The fallback is due at exactly 10000
        // ms: after 2500 + 7499 = 9999 ms there are still two requests, and one more millisecond
        // adds the third.
        idleFor(2500);
        assertEquals(asList(INTERSTITIAL, REWARDED), MobileAds.requests);
        assertTrue(activity.isAdAvailable(2));
        idleFor(7499);
        assertEquals(2, MobileAds.requests.size());
        idleFor(1);
        assertEquals(asList(INTERSTITIAL, REWARDED, REWARDED_FALLBACK), MobileAds.requests);
        assertTrue(activity.isAdAvailable(3));
    }

    @Test
    public void bannerIsAddedOnceAtTheBottomAndHides() {
        launch();
        activity.showBannerAd();
        idle();
        // JNIHelper.bannerVisible records the last visibility the game was told about, so null
        // means it was never told.
        assertEquals(Boolean.TRUE, JNIHelper.bannerVisible);
        // The banner is wrapped in its own container, the first child of the game frame. The
        // container is anchored bottom-centre, with the height that getBannerAdHeight reports.
        FrameLayout container = (FrameLayout) activity.mFrameLayout.getChildAt(0);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(BANNER, banner.getAdUnitId());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(activity.getBannerAdHeight(), params.height, 0);
        assertTrue(activity.getBannerAdHeight() > 0);

        activity.hideBannerAd();
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(Boolean.FALSE, JNIHelper.bannerVisible);

        // Showing again reuses the same container and AdView rather than adding a second one, yet
        // it still makes a second banner load request.
        activity.showBannerAd();
        idle();
        assertEquals(1, activity.mFrameLayout.getChildCount());
        assertSame(banner, container.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, MobileAds.requests.stream().filter(BANNER::equals).count());
    }

    @Test
    public void interstitialShowsOnceTracksAndLoadsAgain() {
        launch();
        activity.showInterstitialAd();
        idle();
        assertFalse(activity.isAdAvailable(1));
        // The interstitial reload is expected within 1000 ms of showing. The second logged event
        // carries the country, "US" here.
        idleFor(1000);
        assertTrue(activity.isAdAvailable(1));
        assertEquals(asList(INTERSTITIAL, INTERSTITIAL), MobileAds.requests);
        assertEquals(asList("fb_mobile_content_view", "interstitial_ad_view"), loggedNames());
        assertEquals("US", AppEventsLogger.logged.get(1).second.getString("country"));

        // The exit interstitial goes through the same path: one more load request and two more
        // Facebook events, four in total.
        activity.showExitInterstitialAd();
        idleFor(1000);
        assertEquals(3, MobileAds.requests.size());
        assertEquals(4, AppEventsLogger.logged.size());
    }

    /**
     * With the network off, the launch load fails. A retry is expected every 3000 ms: none by 2999
     * ms, one at 3000 ms. Nothing is shown, so nothing is logged. Once the network is back, the
     * next retry succeeds.
     */
    @Test
    public void failedInterstitialLoadRetriesUntilTheNetworkIsBack() {
        ShadowNetwork network = new ShadowNetwork();
        network.off();
        launch();
        assertFalse(activity.isAdAvailable(1));
        activity.showInterstitialAd();
        idleFor(2999);
        assertEquals(1, interstitialRequests());
        assertTrue(AppEventsLogger.logged.isEmpty());
        idleFor(1);
        assertEquals(2, interstitialRequests());
        assertFalse(activity.isAdAvailable(1));
        network.on();
        idleFor(3000);
        assertTrue(activity.isAdAvailable(1));
    }

    /**
     * After the rewarded ad loads at 2500 ms, the reward reaches the game 500 ms after the show,
     * and only once even 10 seconds later. A new rewarded load follows the show.
     */
    @Test
    public void rewardedVideoPaysTheGameOnceAfterRewardAndDismissal() {
        launch();
        idleFor(2500);
        activity.showRewardVideo();
        idleFor(499);
        assertEquals(0, JNIHelper.videosCompleted);
        idleFor(1);
        assertEquals(1, JNIHelper.videosCompleted);
        idleFor(10000);
        assertEquals(1, JNIHelper.videosCompleted);
        assertEquals(asList("fb_mobile_content_view", "rewarded_ad_completed", "rewarded_ad_view"), loggedNames());
        assertEquals("US", AppEventsLogger.logged.get(2).second.getString("country"));
        assertEquals(2, MobileAds.requests.stream().filter(REWARDED::equals).count());
    }

    /**
     * Showing before the primary has loaded logs nothing. The network is cut at 1000 ms and
     * restored at 8800 ms. By 10300 ms the fallback load due at 10000 ms has succeeded, and type 2
     * reports available through it.
     */
    @Test
    public void fallbackRewardedVideoServesWhenThePrimaryIsMissing() {
        launch();
        activity.showRewardVideo();
        idleFor(1000);
        assertTrue(AppEventsLogger.logged.isEmpty());

        ShadowNetwork network = new ShadowNetwork();
        network.off();
        idleFor(7800);
        assertFalse(activity.isAdAvailable(2));
        network.on();
        idleFor(1500);
        assertTrue(activity.isAdAvailable(2));
        activity.showRewardVideo();
        idleFor(600);
        assertEquals(1, JNIHelper.videosCompleted);
        assertEquals(2, MobileAds.requests.stream().filter(REWARDED_FALLBACK::equals).count());
    }

    /**
     * The flags are set as if both ads were still open and a reward had been earned without
     * dismissal. Pause and resume must log a reload for each and pay the reward after 4000 ms, not
     * at 3900. A later dismissal must not pay again.
     */
    @Test
    public void resumeReloadsAdsThatNeverEndedAndPaysAnEarnedReward() {
        launch();
        idleFor(10000);
        activity.mInterstitialShowing = true;
        activity.mRewardedShowing = true;
        activity.handleRewardedSuccessEvent(false);
        controller.pause().resume();
        idleFor(3900);
        assertEquals(0, JNIHelper.videosCompleted);
        idleFor(100);
        assertEquals(1, JNIHelper.videosCompleted);
        activity.handleRewardedSuccessEvent(true);
        idleFor(1000);
        assertEquals(1, JNIHelper.videosCompleted);
        assertEquals(asList("interstitial_reload", "rewarded_reload"), loggedNames());
        assertTrue(MobileAds.requests.contains(REWARDED));
    }

    /**
     * removeAds hides the banner, stores ad_enabled as false, and blocks later banner and
     * interstitial loads; only the launch interstitial request remains.
     */
    @Test
    public void removedAdsStayRemovedButRewardedVideosLoad() {
        launch();
        activity.showBannerAd();
        idle();
        activity.removeAds();
        idle();
        assertEquals(Boolean.FALSE, JNIHelper.bannerVisible);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ad_enabled", true));
        activity.showBannerAd();
        activity.loadInterstitialAd();
        idleFor(10000);
        assertEquals(Boolean.FALSE, JNIHelper.bannerVisible);
        assertEquals(1, interstitialRequests());

        controller.pause().stop().destroy();
        // Reset by hand, because the @Before reset runs only once per test and the relaunch must
        // start from empty recordings.
        MobileAds.requests.clear();
        JNIHelper.bannerVisible = null;
        // The stored flag keeps ads off from the first launch step: no banner container, no
        // visibility call, and only the rewarded unit is requested.
        launch();
        activity.showBannerAd();
        activity.loadInterstitialAd();
        idleFor(3000);
        assertNull(JNIHelper.bannerVisible);
        assertEquals(0, activity.mFrameLayout.getChildCount());
        assertEquals(asList(REWARDED), MobileAds.requests);
    }

    /**
     * Both consent values are checked against every network. AdColony marks GDPR as required
     * either way and takes "1" or "0". InMobi takes a JSON object. Vungle also gets the message
     * version 1.0.0.
     */
    @Test
    public void consentReachesEveryNetwork() {
        launch();
        AdColonyAppOptions adColony = AdColonyMediationAdapter.getAppOptions();
        for (boolean granted : new boolean[] {true, false}) {
            activity.setConsentGranted(granted);
            assertEquals(Boolean.TRUE, adColony.privacyFrameworkRequired.get("GDPR"));
            assertEquals(granted ? "1" : "0", adColony.privacyConsentStrings.get("GDPR"));
            assertEquals(granted, AppLovinPrivacySettings.hasUserConsent);
            assertEquals(granted, IronSource.consent);
            assertEquals(granted, MetaData.committed.get("gdpr.consent"));
            assertEquals(granted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, VungleConsent.consent);
            assertEquals("1.0.0", VungleConsent.consentMessageVersion);
            assertEquals("{\"gdpr_consent_available\":true,\"gdpr\":\"" + (granted ? 1 : 0) + "\"}", InMobiConsent.consent.toString());
            assertEquals(granted, InneractiveAdManager.gdprConsent);
        }
    }

    @Test
    public void paidEventsReachAdjustAsAdRevenue() {
        // An AdValue of 2500000 micro units is expected to reach Adjust as 2.5 EUR, with source
        // admob_sdk.
        MobileAds.paidValue = new AdValue("EUR", 2500000);
        launch();
        activity.showInterstitialAd();
        idle();
        AdjustAdRevenue revenue = Adjust.adRevenues.get(0);
        assertEquals("admob_sdk", revenue.source);
        assertEquals(2.5, revenue.revenue, 0);
        assertEquals("EUR", revenue.currency);
    }

    /**
     * IronSource.resumed holds the activity after the onResume run by setup(), and is null after
     * onPause.
     */
    @Test
    public void pauseAndResumeReachIronSource() {
        launch();
        assertSame(activity, IronSource.resumed);
        controller.pause();
        assertNull(IronSource.resumed);
    }

    /**
     * Counts only the interstitial unit among all recorded requests.
     */
    private static long interstitialRequests() {
        return MobileAds.requests.stream().filter(INTERSTITIAL::equals).count();
    }

    /**
     * Keeps only the event names from the Facebook log, in logging order.
     */
    private static List<String> loggedNames() {
        List<String> names = new ArrayList<>();
        for (Pair<String, ?> event : AppEventsLogger.logged) names.add(event.first);
        return names;
    }

    /** Takes the device's network away and gives it back. */
    static class ShadowNetwork {
        /**
         * The connected network info is captured at construction so that on() can restore it.
         * Building this after off() would capture null.
         */
        private final ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        private final NetworkInfo connected = connectivity.getActiveNetworkInfo();

        void off() {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }

        void on() {
            shadowOf(connectivity).setActiveNetworkInfo(connected);
        }
    }
}
