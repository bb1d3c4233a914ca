/*
 * Keeps a static reference to the running game activity so that static helpers, such as
 * FirebaseManager.trackEvent, can reach it. On creation it also starts Adjust tracking and creates
 * the notification channel. It declares the ad operations that each concrete activity must supply.
 */
package games.spearmint.sevendots;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import games.spearmint.unity.Plugin;

/**
 * The activity the game talks to: getActivity() returns the running one, and the ad calls that
 * the game makes are declared here.
 */
public abstract class GameActivity extends SocialActivity {
    private static GameActivity sActivity = null;

    public static GameActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so the frame layout built by the base classes exists
        // before static callers can reach this activity.
        sActivity = this;
        AdjustManager.init(getApplication());
        LocalNotifReciever.createNotifChannel(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here. A newer instance created before this one is
        // destroyed keeps its reference.
        if (sActivity == this) sActivity = null;
        super.onDestroy();
    }

    public String getCountry() {
        return Plugin.getUserCountryCode(this);
    }

    public void trackContentViewOnFB() {
        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
    }

    public abstract void showBannerAd();

    public abstract float getBannerAdHeight();

    public abstract void hideBannerAd();

    public abstract void loadInterstitialAd();

    public abstract void showInterstitialAd();

    public abstract void handleInterstitialOpened();

    public abstract void showRewardVideo();

    public abstract void handleRewardedSuccessEvent(boolean isClosed);

    public abstract void handleRewardedAdStarted();

    public abstract boolean isAdAvailable(int adType);

    public abstract void setConsentGranted(boolean granted);

    public abstract void showExitInterstitialAd();
}
