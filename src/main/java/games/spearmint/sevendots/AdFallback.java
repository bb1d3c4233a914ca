/*
 * Wraps the Google Mobile Ads SDK as a lazily created singleton that loads and shows interstitial,
 * rewarded and banner ads for the game activity. getInstance builds it from
 * GameActivity.getActivity() and starts SDK setup, which queues the first interstitial request.
 * destroy hides the banner and clears the singleton, which also halts pending interstitial
 * retries. Ad outcomes flow back as calls on the activity, and banner load results go to native
 * code through JNIHelper on the GL thread.
 */
package games.spearmint.sevendots;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// Simple wrapper class that centralizes all Admob advertising functionality

public class AdFallback {

    /**
     * Null until the first getInstance call and again after destroy; loadAdmobInterstitialAd
     * compares it with this to stop retries from a destroyed instance.
     */
    private static AdFallback sAdFallback;

    GameActivity mActivity;

    public static AdFallback getInstance() {

        // Creation and initGAD happen together on the first call only; later calls return the same
        // object until destroy nulls the field.
        if (sAdFallback == null) {
            sAdFallback = new AdFallback(GameActivity.getActivity());
            sAdFallback.initGAD();
        }

        return sAdFallback;
    }

    private AdFallback(GameActivity activity) {
        mActivity = activity;
    }

    /**
     * Clearing the field lets the next getInstance build a fresh instance and makes this one's
     * scheduled interstitial reloads return early. The banner removal is posted, so it may run
     * after the field is cleared.
     */
    void destroy() {
        hideBannerAd();
        sAdFallback = null;
    }

    private InterstitialAd mAdmobInterstitialAd = null;
    /**
     * True from onAdLoaded until the ad is shown or closed; while true, loadAdmobInterstitialAd
     * issues no new request.
     */
    private boolean mInterstitialAdAvailable = false;

    private FrameLayout mBannerParent = null;
    private AdView mGADBannerAd = null;
    private RewardedAd mGADRewardedAd = null;

    /**
     * The interstitial request is issued in the same posted task, after MobileAds.initialize has
     * been called.
     */
    private void initGAD() {

        mActivity.run(() -> {

            MobileAds.initialize(mActivity, "ADMOB_APP_ID_PLACEHOLDER");
            // Request interstitial ad.
            loadAdmobInterstitialAd();

        });

    }

    /**
     * Builds a new RewardedAd on every call and stores it in mGADRewardedAd, replacing any earlier
     * one; the progress dialog stays up until the load succeeds or fails.
     */
    void showRewardedAd() {

        mActivity.showProgressDialog();

        final RewardedAd rewardedAd = new RewardedAd(mActivity, "ADMOB_REWARDED_AD_UNIT_ID_PLACEHOLDER");
        mGADRewardedAd = rewardedAd;

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdLoaded() {
                mActivity.hideProgressDialog();

                RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {

                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    // Closing reports true and earning the reward reports false, so a fully
                    // watched ad can produce two calls to handleRewardedSuccessEvent, one with
                    // each flag.
                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                        mActivity.handleRewardedSuccessEvent(true);
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        mActivity.handleRewardedSuccessEvent(false);
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // Only alerts, since the progress dialog was already hidden when the load
                        // succeeded.
                        mActivity.run(() -> mActivity.alert("No Video Available! Please check your network connection and try again."));
                    }

                };

                // The activity is told the ad is starting before show is called.
                mActivity.handleRewardedAdStarted();
                rewardedAd.show(mActivity, rewardedAdCallback);

            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Hiding the dialog and alerting share one posted task, so the alert appears after
                // the dialog is gone.
                mActivity.run(() -> {
                    mActivity.hideProgressDialog();
                    mActivity.alert("No Video Available! Please check your network connection and try again.");
                });
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

    }

    private void loadAdmobInterstitialAd() {

        // Skips a request while a loaded interstitial is still unshown, so a ready ad is not
        // replaced, and once this instance is destroyed, so its retries stop.
        if (mInterstitialAdAvailable || sAdFallback != this) {
            return;
        }

        // The InterstitialAd and its listener are built once and reused; later calls only issue a
        // new loadAd on the same object.
        if (mAdmobInterstitialAd == null) {

            // Request interstitial ad.
            mAdmobInterstitialAd = new InterstitialAd(mActivity);
            mAdmobInterstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID_PLACEHOLDER");
            mAdmobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAdAvailable = true;
                }

                // A failed load schedules another attempt after 10*1000 = 10000 ms; the guard at
                // the top ends this loop once the instance is destroyed.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Ad request failed.
                    mInterstitialAdAvailable = false;
                    //retry in 10 seconds
                    mActivity.run(() -> {
                        loadAdmobInterstitialAd();
                    }, 10*1000);
                }

                @Override
                public void onAdOpened() {
                    mActivity.handleInterstitialOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    // no-op
                }

                @Override
                public void onAdClosed() {
                    // Interstitial ad is closed.
                    // request a new one after a short delay
                    mInterstitialAdAvailable = false;
                    // After a close the next request waits 1*1000 = 1000 ms.
                    mActivity.run(() -> {
                        loadAdmobInterstitialAd();
                    }, 1*1000);
                }

            });

        }

        // Load new Ad
        mAdmobInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    boolean isInterstitialAdAvailable() {
        return mInterstitialAdAvailable;
    }

    /**
     * Clears the flag before checking isLoaded, so later loadAdmobInterstitialAd calls are no
     * longer blocked even if nothing was shown; reloading after a shown ad comes from onAdClosed.
     */
    void showInterstitialAd() {
        mInterstitialAdAvailable = false;
        if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()) {
            mAdmobInterstitialAd.show();
        }
    }

    void showBannerAd(FrameLayout layout) {

        mActivity.run(() -> {

            //banner already created
            if (mGADBannerAd != null) {
                return;
            }

            // The parent is recorded only when the banner is added to it, so hideBannerAd removes
            // the view from the layout that holds it.
            mBannerParent = layout;

            mGADBannerAd = new AdView(mActivity);
            mGADBannerAd.setAdSize(AdSize.BANNER);
            mGADBannerAd.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID_PLACEHOLDER");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Anchors the banner at the bottom centre of the given FrameLayout at its own wrapped
            // size.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            layout.addView(mGADBannerAd, layoutParams);

            mGADBannerAd.loadAd(new AdRequest.Builder().build());
            mGADBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Forwards the result to native code on the GL thread: true when an ad fills,
                    // false on failure, with the view left in the layout either way.
                    mActivity.runOnGLThread(() -> {
                        JNIHelper.handleBannerVisibility(true);
                    });
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mActivity.runOnGLThread(() -> {
                        JNIHelper.handleBannerVisibility(false);
                    });
                }

                @Override
                public void onAdClicked() {
                    // no-op
                }

            });

        });

    }

    void hideBannerAd() {

        mActivity.run(() -> {

            // Repeat calls, or calls before any showBannerAd, do nothing; nulling the field lets a
            // later showBannerAd build a new banner.
            if (mGADBannerAd != null) {
                mGADBannerAd.destroy();
                mBannerParent.removeView(mGADBannerAd);
                mGADBannerAd = null;
            }

        });

    }

    /**
     * Reports whether a banner view exists, not whether an ad has loaded into it, so a banner that
     * failed to load still counts.
     */
    public boolean isBannerAdVisible() {

        return mGADBannerAd != null;
    }

}
