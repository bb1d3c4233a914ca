/*
 * Loads and shows one MAX interstitial, with an optional DTB video bid made before the first load.
 * The first loadAd creates the ad and its listener, while later calls only reload when no ad is
 * ready. Load and impression times are stored in preferences under keys built from the format key
 * and the unit id. A load in either direction releases the AdsManager queue; failures, hides and
 * display failures schedule a main-thread task that marks pendingAdLoading and asks the manager to
 * run its queue, rather than calling loadAd directly. A show flagged as an RV impression also
 * reports a reward when the ad is hidden.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class MaxInter {

    /**
     * Static, so shared by all instances: it holds the revenue of the last loaded ad and resets to
     * 0 on each show.
     */
    public static double s_Revenue = 0;

    private final String mAdUnitId;
    private final String mApsAdUnitId;
    /**
     * Starts at 1 and grows by one on each failure before the delay is computed; a successful load
     * resets it to 1.
     */
    private int retryCount = 1;
    private boolean isRvImpression = false;
    private MaxInterstitialAd mMaxInter = null;
    private AdCallbacks mAdCallbacks = null;
    private long mLastLoadedTime = 0;
    private long mLastImpressionTime = 0;
    private final AdCallbacks.AdFormat adFormat = AdCallbacks.AdFormat.INTER;
    private final AdCallbacks.AdMediation adMediation = AdCallbacks.AdMediation.MAX;
    private final String adFormatKey = "max_inter";
    private boolean loading = false;
    /**
     * Each scheduled reload sets this to true before asking the manager to run its queue; nothing
     * in this class clears it.
     */
    public boolean pendingAdLoading = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Seconds to wait after an ad is hidden before the next reload is scheduled; the default gives
     * 5000 ms.
     */
    public int adReloadDelay = 5;

    public MaxInter(String adUnitId, String apsAdUnitId, AdCallbacks adCallbacks) {
        mAdUnitId = adUnitId;
        mApsAdUnitId = apsAdUnitId;
        mAdCallbacks = adCallbacks;
    }

    public void loadAd() {
        // loading stays true from a request until a load, failure, hide, display failure or show
        // clears it, so overlapping requests are dropped.
        if (loading) return;

        AdsManager adsManager = AdsManager.getInstance();
        if (adsManager == null) return;

        final Activity activity = adsManager.getActivity();
        // Once the ad exists, a ready ad is kept as it is and only a not-ready one is reloaded.
        if (mMaxInter != null) {
            if (!mMaxInter.isReady()) {
                loading = true;
                AdsUtils.log("Max Inter loadAd");
                setCeilingPrice(adsManager);
                mMaxInter.loadAd();
            }
            return;
        }
        SharedPreferences preferences = adsManager.getPreferences();
        // The stored times come from elapsedRealtime, which counts from boot, and are read only
        // when the ad is first created.
        mLastLoadedTime = preferences.getLong(adFormatKey + "_load_time_" + mAdUnitId, 0);
        mLastImpressionTime = preferences.getLong(adFormatKey + "_impression_time_" + mAdUnitId, 0);

        loading = true;
        AdsUtils.log("Max Inter loadAd First");
        mMaxInter = new MaxInterstitialAd(mAdUnitId, activity);
        mMaxInter.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
                // The waterfall info is only logged; an ad without it is still handled as loaded.
                if (waterfall != null) {
                    AdsUtils.log("Waterfall X Network Name: " + waterfall.getLoadedAd().getNetworkName());
                    AdsUtils.log("Waterfall X latency was: " + waterfall.getLatencyMillis() + " milliseconds");
                }
                AdsManager adsManager = AdsManager.getInstance();
                if (adsManager == null) return;
                retryCount = 1;
                // getRevenue is stored as-is, and the log multiplies it by 1000.
                s_Revenue = maxAd.getRevenue();
                mLastLoadedTime = SystemClock.elapsedRealtime();
                adsManager.getPreferencesEditor()
                        .putLong(adFormatKey + "_load_time_" + mAdUnitId, mLastLoadedTime).apply();
                loading = false;
                AdsUtils.log("Max Inter onAdLoaded " + s_Revenue * 1000);

                // The AdCallbacks given to the constructor must be non-null, because every
                // callback in this listener is invoked without a check.
                mAdCallbacks.onAdReady(adMediation, adFormat, mAdUnitId);
                handleAdLoadResponse(true);
            }

            @Override
            public void onAdLoadFailed(String s, com.applovin.mediation.MaxError maxError) {
                loading = false;
                retryCount++;
                // The delay is 2^min(7, retryCount) seconds: the first failure, with retryCount at
                // 2, waits 4 s, the next 8 s, and from retryCount 7 onward the wait stays at 128
                // s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(7, retryCount)));
                handleAdLoadResponse(false);
                scheduleAdReloading(delayMillis);
                AdsUtils.log("Max Inter onAdLoadFailed: " + maxError.getCode() + " retry: " + retryCount);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                AdsUtils.log("Max Inter onAdHidden");
                loading = false;
                mAdCallbacks.onAdHidden(adMediation, adFormat, mAdUnitId);
                // The reward fires after onAdHidden, and only for shows made with isRvImpression
                // set to true.
                if (isRvImpression) {
                    mAdCallbacks.onUserRewarded(adMediation, adFormat, mAdUnitId);
                }

                // Proactively load the next ad.
                scheduleAdReloading(adReloadDelay * 1000L);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, com.applovin.mediation.MaxError maxError) {
                loading = false;
                mAdCallbacks.onAdDisplayFailed(adMediation, adFormat, mAdUnitId);
                // A display failure is retried after a fixed 1 second, with no backoff.
                scheduleAdReloading(1000);
                AdsUtils.log("Max Inter onAdDisplayFailed: " + maxError.getCode());
            }
        });

        mMaxInter.setRevenueListener(adsManager.getMaxAdRevenueListener());
        setCeilingPrice(adsManager);

        if (TextUtils.isEmpty(mApsAdUnitId)) {
            mMaxInter.loadAd();
            return;
        }

        // The bid requests a 320x480 video slot for the DTB unit; both outcomes still end in
        // loadAd.
        DTBAdSize.DTBVideo videoAdSize = new DTBAdSize.DTBVideo(320, 480, mApsAdUnitId);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(videoAdSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                mMaxInter.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                mMaxInter.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                mMaxInter.setLocalExtraParameter("amazon_ad_error", adError);
                mMaxInter.loadAd();
            }
        });
    }

    public boolean show(String placement, boolean isRvImpression) {

        AdsManager adsManager = AdsManager.getInstance();
        if (adsManager == null) return false;
        if (isReady()) {
            AdsUtils.log("Max Inter showAd " + s_Revenue * 1000);

            this.isRvImpression = isRvImpression;
            // Showing clears loading, so a reload can start while the ad is on screen.
            loading = false;
            mMaxInter.showAd(placement);
            mLastImpressionTime = SystemClock.elapsedRealtime();
            adsManager.getPreferencesEditor()
                    .putLong(adFormatKey + "_impression_time_" + mAdUnitId, mLastImpressionTime).apply();
            // Revenue is reset, so logs after a show read 0 until the next load.
            s_Revenue = 0;

            // The analytics event carries null parameters.
            adsManager.sendAdEvent("interstitial_ad_view", null);
            return true;
        }
        return false;
    }

    public boolean isReady() {
        return mMaxInter != null && mMaxInter.isReady();
    }

    public void destroy() {
        // Removing the handler's callbacks first cancels any pending reload task before the ad is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mMaxInter != null) {
            mMaxInter.destroy();
        }
    }

    private void setCeilingPrice(AdsManager adsManager) {
        double highestHistoricalCPM = AdsUtils.getHistoricalHighestCPM(adsManager.getSharedPreferences(), AdsUtils.ECPM_HISTORY_INTER);
        if (highestHistoricalCPM < 0.01f) return;
        double ceilingPrice = highestHistoricalCPM * 1.25f;
        mMaxInter.setExtraParameter("mCv4b", String.valueOf(ceilingPrice));

        AdsUtils.log("Inter setCeilingPrice: " + " - " + highestHistoricalCPM + " " + ceilingPrice);
    }

    /**
     * Whatever the outcome, clears the manager's queuedAdLoadingRunning flag and asks it to run
     * its next queued load.
     */
    private void handleAdLoadResponse(boolean isLoaded) {

        AdsManager adsManager = AdsManager.getInstance();
        if (adsManager == null) return;

        adsManager.queuedAdLoadingRunning = false;
        adsManager.executeQueuedAdLoading();
    }

    private void scheduleAdReloading(long timeMillis) {
        // The handler runs this on the main looper after the delay and does nothing if the manager
        // is gone by then.
        handler.postDelayed(() -> {
            AdsManager adsManager = AdsManager.getInstance();
            if (adsManager == null) return;

            pendingAdLoading = true;
            adsManager.executeQueuedAdLoading();
        }, timeMillis);
    }

}
