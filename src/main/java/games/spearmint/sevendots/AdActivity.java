/*
 * Runs the game's Google Mobile Ads banner, interstitial and two rewarded slots (primary and
 * fallback), reports each paid event to Adjust as ad revenue, and passes results to native game
 * code through JNIHelper on the GL thread. onCreate reads the persisted ad_enabled flag, builds
 * one revenue listener shared by every ad, and after MobileAds initializes it starts staggered
 * preloads. Each full-screen slot caches at most one loaded ad in a field; showing clears the
 * field, and dismissal or failure callbacks schedule the next load, while failed loads retry after
 * a delay. A rewarded show grants its reward only once two signals are counted: the earned-reward
 * callback and the dismissal.
 */
package games.spearmint.sevendots;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAppOptions;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdActivity extends GameActivity
{
    /**
     * One listener instance is attached to the banner, the interstitial and both rewarded ads, so
     * all revenue goes to Adjust the same way.
     */
    private OnPaidEventListener mOnPaidEventListener;

    /**
     * Stays false until onCreate reads the preference. It gates banner display and interstitial
     * loading, but not rewarded loading or showing, so rewarded ads stay available after
     * removeAds.
     */
    private boolean mAdEnabled = false;
    private AdView mGADBanner = null;
    private InterstitialAd mGADInterstitial = null;
    private RewardedAd mGADRewarded = null;
    private RewardedAd mGADRewardedFallback = null;

    private SharedPreferences mPreferences;

    /**
     * Set when a show begins and cleared by the dismissal or failure callbacks, or at the start of
     * the next load. onResume and isAdAvailable treat a flag that is still set as a sign that no
     * reload was scheduled, and reload.
     */
    boolean mInterstitialShowing = false;
    boolean mRewardedShowing = false;
    /**
     * Counts the reward and dismissal signals for the current rewarded show. It is reset to 0 at
     * each show and by onResume when onResume delivers a pending reward.
     */
    int mRewardedSuccessEvent = 0;
    /**
     * True when the reward callback has fired but the dismissal has not yet completed the pair.
     */
    boolean mRewardEarned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAdEnabled = mPreferences.getBoolean("ad_enabled", true);
        mOnPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                AdjustAdRevenue revenue = new AdjustAdRevenue("admob_sdk");
                // Revenue arrives in micros, so 12500 micros becomes 0.0125 in the reported
                // currency.
                revenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                Adjust.trackAdRevenue(revenue);
            }
        };
        // The loads are spread out: the interstitial loads at once, the primary rewarded ad after
        // 2500 and the fallback after 10000, so the requests do not all start together.
        MobileAds.initialize(this, initializationStatus -> {
            run(this::loadInterstitialAd);
            run(this::loadRewardedVideo, 2500);
            run(this::loadRewardedVideoFallback, 10000);
        });
    }

    // Pause
    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    // Resume
    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Runs after a delay so any full-screen callbacks can land first. Any show flag still set
        // means no reload was scheduled. A pending mRewardEarned means the reward arrived without
        // a dismissal; granting it here and zeroing the counter means a late dismissal only counts
        // to 1, so the reward is not granted twice.
        run(() -> {
            if (mInterstitialShowing) {
                trackEvent("interstitial_reload", "");
                loadInterstitialAd();
            }
            if (mRewardedShowing) {
                trackEvent("rewarded_reload", "");
                loadRewardedVideo();
            }
            if (mRewardEarned) {
                mRewardEarned = false;
                mRewardedSuccessEvent = 0;
                runOnGLThread(JNIHelper::handleWatchVideoCompleted);
            }
        }, 4000);
    }

    // Banner Ads
    @Override
    public void showBannerAd() {
        run(() -> {
            // Banner display is skipped once ads are removed, and native code is told the banner
            // is visible before the ad has loaded.
            if (!mAdEnabled) return;
            runOnGLThread(() -> JNIHelper.handleBannerVisibility(true));
            // After the first call the same view is reused: it is made visible again and a fresh
            // ad is requested.
            if (mGADBanner != null) {
                mGADBanner.setVisibility(View.VISIBLE);
                mGADBanner.loadAd(new AdRequest.Builder().build());
            } else {
                // On the first call it builds a full-width container with the adaptive ad height,
                // anchors it bottom-centre in mFrameLayout, and places the banner inside it.
                mGADBanner = new AdView(AdActivity.this);
                mGADBanner.setAdSize(getAdSize());
                mGADBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
                mGADBanner.setOnPaidEventListener(mOnPaidEventListener);

                FrameLayout frameLayout = new FrameLayout(getApplicationContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getAdSize().getHeightInPixels(AdActivity.this));
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                frameLayout.setLayoutParams(layoutParams);
                mFrameLayout.addView(frameLayout);

                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                frameLayout.addView(mGADBanner, layoutParams);
                mGADBanner.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive size.
     * For example, 1080 px at density 2.625 gives 411 after the int cast truncates.
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Here, an anchored adaptive ad unit is created.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public float getBannerAdHeight() {
        // Recomputed from the current display on every call rather than read from the banner view,
        // so it works before any banner exists.
        return getAdSize().getHeightInPixels(this);
    }

    @Override
    public void hideBannerAd() {
        run(() -> {
            // If no banner was ever created, native code is not notified at all. INVISIBLE hides
            // the view but keeps its layout space.
            if (mGADBanner != null)
            {
                runOnGLThread(() -> JNIHelper.handleBannerVisibility(false));
                mGADBanner.setVisibility(View.INVISIBLE);
            }
        });
    }

    // Interstitial
    @Override
    public void loadInterstitialAd() {
        // The show flag is cleared even when the method then returns early.
        mInterstitialShowing = false;
        if (!mAdEnabled) return;
        // Only one interstitial is cached; a cached ad blocks any new request.
        if (mGADInterstitial != null) return;

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000002", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mGADInterstitial = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Retries indefinitely after load failures, but each retry checks
                        // mAdEnabled again, so retries stop after removeAds.
                        run(() -> loadInterstitialAd(), 3000);
                    }
                });
    }

    @Override
    public void showInterstitialAd() {
        run(() -> {
            // With nothing cached the call does nothing, and the game gets no callback.
            if (mGADInterstitial == null) return;
            mInterstitialShowing = true;
            mGADInterstitial.setOnPaidEventListener(mOnPaidEventListener);
            mGADInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    mInterstitialShowing = false;
                    run(() -> loadInterstitialAd(), 100);
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    mInterstitialShowing = false;
                    run(() -> loadInterstitialAd(), 100);
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }
            });
            // The field is cleared right after show so the same ad is never shown twice. The next
            // load comes from the callbacks above, or from onResume or isAdAvailable if the flag
            // stays set.
            mGADInterstitial.show(AdActivity.this);
            mGADInterstitial = null;
            // View tracking happens as soon as show is called, whether or not the content actually
            // appears.
            handleInterstitialOpened();
        });
    }

    @Override
    public void handleInterstitialOpened() {
        run(() -> {
            if (GameActivity.getActivity() == null) return;
            // The country value is placed into the JSON payload by string concatenation.
            trackEvent("interstitial_ad_view", "{\"country\":\"" + getCountry() + "\"}");
            trackContentViewOnFB();
        });
    }

    // Rewarded
    void loadRewardedVideo() {
        // Unlike the interstitial, loading here does not check mAdEnabled.
        mRewardedShowing = false;
        if (mGADRewarded != null) return;

        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000003", new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mGADRewarded = rewardedAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        run(() -> loadRewardedVideo(), 3000);
                    }
                });
    }

    @Override
    public void showRewardVideo() {
        run(() -> {
            // If the primary slot is empty the fallback is tried. If the fallback is empty too,
            // nothing happens.
            if (mGADRewarded == null) {
                showFallbackRewardVideo();
                return;
            }
            mRewardedShowing = true;
            // Resetting the counter stops signals left over from an earlier show from completing
            // this one.
            mRewardedSuccessEvent = 0;
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    mRewardedShowing = false;
                    run(() -> loadRewardedVideo(), 100);
                    // The dismissal is one of the two signals; the reward callback below supplies
                    // the other. A failure to show sends neither, so no reward is granted.
                    handleRewardedSuccessEvent(true);
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    mRewardedShowing = false;
                    run(() -> loadRewardedVideo(), 100);
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }
            };
            mGADRewarded.setOnPaidEventListener(mOnPaidEventListener);
            mGADRewarded.setFullScreenContentCallback(fullScreenContentCallback);
            mGADRewarded.show(AdActivity.this, rewardItem -> {
                trackEvent("rewarded_ad_completed", null);
                handleRewardedSuccessEvent(false);
            });
            mGADRewarded = null;
            handleRewardedAdStarted();
        });
    }

    /**
     * The fallback has no show flag, so onResume and isAdAvailable never reload it. Only its own
     * callbacks and its longer 5000 retry reload it, and mAdEnabled does not gate it.
     */
    private void loadRewardedVideoFallback() {
        if (mGADRewardedFallback != null) return;
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000004", new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mGADRewardedFallback = rewardedAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        run(() -> loadRewardedVideoFallback(), 5000);
                    }
                });
    }


    /**
     * Mirrors showRewardVideo but leaves mRewardedShowing untouched. It is only reached from
     * there, inside its run block.
     */
    private void showFallbackRewardVideo() {
        if (mGADRewardedFallback == null) return;
        mRewardedSuccessEvent = 0;
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                run(() -> loadRewardedVideoFallback(), 100);
                handleRewardedSuccessEvent(true);
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                run(() -> loadRewardedVideoFallback(), 100);
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }
        };
        mGADRewardedFallback.setFullScreenContentCallback(fullScreenContentCallback);
        mGADRewardedFallback.setOnPaidEventListener(mOnPaidEventListener);
        mGADRewardedFallback.show(AdActivity.this, rewardItem -> {
            trackEvent("rewarded_ad_completed", null);
            handleRewardedSuccessEvent(false);
        });
        mGADRewardedFallback = null;
        handleRewardedAdStarted();
    }

    @Override
    public void handleRewardedSuccessEvent(boolean isClosed) {
        // Normal order: the reward callback sets mRewardEarned and moves the counter 0→1, then
        // returns. The dismissal moves it 1→2, clears mRewardEarned and schedules the grant. A
        // dismissal with no reward only reaches 1, so nothing is granted.
        if (!isClosed) mRewardEarned = true;
        if (++mRewardedSuccessEvent < 2) {
            // waiting OnUserEarnedRewardListener & OnAdClosedListener
            return;
        } else {
            mRewardEarned = false;
        }
        // The grant to native code is sent after a short delay, on the GL thread.
        run(() -> {
            runOnGLThread(JNIHelper::handleWatchVideoCompleted);
        }, 500); // Reward valid
    }

    @Override
    public void handleRewardedAdStarted() {
        run(() -> {
            trackEvent("rewarded_ad_view", "{\"country\":\"" + getCountry() + "\"}");
            trackContentViewOnFB();
        });
    }

    public void removeAds() {
        run(() -> {
            // Persisted, so the next onCreate starts with ads disabled. The banner is hidden right
            // away, while rewarded slots keep working.
            mAdEnabled = false;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("ad_enabled", false);
            editor.apply();
            hideBannerAd();
        });
    }

    @Override
    public boolean isAdAvailable(int adType) {
        // 1: interstitial
        if (adType == 1) {
            // A query for the interstitial also restarts either slot whose show flag is still set
            // with nothing cached, which covers a show that ended without its callbacks firing.
            if (mGADInterstitial == null && mInterstitialShowing) {
                trackEvent("interstitial_reload", "");
                run(this::loadInterstitialAd);
            }
            if (mGADRewarded == null && mRewardedShowing) {
                trackEvent("rewarded_reload", "");
                run(this::loadRewardedVideo);
            }
            return mGADInterstitial != null;
        } else if (adType == 2) {
            // 2: rewarded video
            return mGADRewarded != null || mGADRewardedFallback != null;
        }
        // Any other ad type is reported as available.
        return true;
    }

    @Override
    public void setConsentGranted(boolean granted) {
        // AdColony - GDPR
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // Each mediation network gets the same yes or no in its own format; here granted maps to
        // "1" and denied to "0".
        appOptions.setPrivacyFrameworkRequired("GDPR", true);
        appOptions.setPrivacyConsentString("GDPR", granted ? "1" : "0");

        // AppLovin - GDPR
        AppLovinPrivacySettings.setHasUserConsent(granted, this);

        // IronSource - GDPR
        IronSource.setConsent(granted);

        // Unity Ads - GDPR
        MetaData gdprMetaData = new MetaData(this);
        gdprMetaData.set("gdpr.consent", granted);
        gdprMetaData.commit();

        // Vungle - GDPR
        Vungle.Consent consent = granted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
        VungleConsent.updateConsentStatus(consent, "1.0.0");

        // InMobi - GDPR
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", granted ? "1" : "0");
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed, and the object is still passed on with
            // whatever keys were already set.
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        // Fyber - GDPR
        InneractiveAdManager.setGdprConsent(granted);
        InneractiveAdManager.setGdprConsentString("myGdprConsentString");
    }

    @Override
    public void showExitInterstitialAd() {
        // The exit interstitial uses the normal interstitial path, so it shows only if one is
        // already cached.
        showInterstitialAd();
    }
}
