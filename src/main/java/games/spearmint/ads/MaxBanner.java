/*
 * Manages one MAX banner view together with an optional DTB bid request made before loading.
 * loadAd builds the view once: it sets the adaptive banner height, pins the view to the top or
 * bottom of the AdsManager ad layout, attaches the manager's revenue listener and a ceiling price,
 * then loads either at once or after the bid result is attached. The static
 * s_BannerReadyToShowOnLoad decides whether each loaded ad stays visible and reports display
 * success, or is hidden right away. show and hide switch both visibility and auto-refresh, the
 * activity pause and resume handlers switch only auto-refresh of a visible view, and destroy
 * detaches the view and clears it.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewAdRequestListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxBanner {

    private MaxAdView maxBanner = null;
    private final String mAdUnitId;
    private final String mApsAdUnitId;
    private final boolean bannerOnTop;
    private final AdCallbacks adCallbacks;
    private final AdCallbacks.AdFormat adFormat = AdCallbacks.AdFormat.BANNER;
    private final AdCallbacks.AdMediation adMediation = AdCallbacks.AdMediation.MAX;
    private boolean showing = false;

    public MaxBanner(String adUnitId, String apsAdUnitId, boolean bannerOnTop, AdCallbacks adCallbacks) {
        mAdUnitId = adUnitId;
        mApsAdUnitId = apsAdUnitId;
        this.bannerOnTop = bannerOnTop;
        this.adCallbacks = adCallbacks;
    }

    /**
     * Shared by every MaxBanner instance and read in onAdLoaded; while it is false, each load,
     * including auto-refresh loads, calls hide().
     */
    public static boolean s_BannerReadyToShowOnLoad = false;

    public void loadAd() {
        AdsUtils.log("MaxBanner loadAd #1");
        AdsManager adsManager = AdsManager.getInstance();
        // An existing view makes this return, so repeated calls never stack views; after destroy,
        // a new view is built.
        if (adsManager == null || maxBanner != null) return;

        Activity activity = adsManager.getActivity();
        AdsUtils.log("MaxBanner loadAd #2");
        maxBanner = new MaxAdView(mAdUnitId, activity);

        // Calculate the adaptive banner height.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        // The adaptive height in dp is converted to pixels for the layout params, while the width
        // fills the parent.
        int height = AppLovinSdkUtils.dpToPx(activity, heightDp);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);

        if (bannerOnTop) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        maxBanner.setLayoutParams(params);
        maxBanner.setExtraParameter("adaptive_banner", "true");

        // The local width parameter is a fixed 400 whatever the screen size; the view itself still
        // spans its parent.
        maxBanner.setLocalExtraParameter("adaptive_banner_width", 400);
        maxBanner.setRequestListener(new MaxAdViewAdRequestListener() {
            @Override
            public void onAdRequestStarted(String adUnitId) {
                AdsUtils.log("MaxBanner AdRequestStarted");
            }
        });

        maxBanner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {

                if (!s_BannerReadyToShowOnLoad) {
                    // hide also stops auto-refresh, so the banner stays hidden and idle until
                    // show() is called.
                    hide();
                } else {
                    // showing is set here without a call to show(), and display success is
                    // reported for each load while the flag is true.
                    showing = true;
                    if (adCallbacks != null)
                        adCallbacks.onAdDisplaySuccess(adMediation, adFormat, mAdUnitId);
                }

                MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                if (waterfall != null && waterfall.getLoadedAd() != null) {
                    AdsUtils.log("MaxBanner onAdLoaded: " + waterfall.getLoadedAd().getNetworkName() + " bannerReadyToShowOnLoad" + s_BannerReadyToShowOnLoad);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                AdsManager adsManager = AdsManager.getInstance();
                if (adsManager == null) return;
                // The ceiling is recomputed after every display, so the next refresh request uses
                // the latest history.
                setCeilingPrice(adsManager);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AdsUtils.log("MaxBanner onAdLoadFailed: " + error.getMessage());
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                AdsUtils.log("MaxBanner onAdDisplayFailed: " + error.getMessage());
            }

            @Override
            public void onAdHidden(final MaxAd ad) {

            }

            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }
        });

        // Add the created ad view to the ad view container.
        FrameLayout adUiContainer = adsManager.getAdFrameLayout();
        adUiContainer.addView(maxBanner);
        maxBanner.setRevenueListener(adsManager.getMaxAdRevenueListener());
        // The ceiling is set before the first request; if the history has nothing above 0.01, no
        // parameter is sent.
        setCeilingPrice(adsManager);

        // A null or empty DTB unit id skips the bid and loads at once.
        if (TextUtils.isEmpty(mApsAdUnitId)) {
            AdsUtils.log("MaxBanner loadAd #3");
            maxBanner.loadAd();
            return;
        }

        // The bid uses the fixed standard banner size, not the adaptive height computed above.
        AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();
        DTBAdSize apsSize = new DTBAdSize(size.getWidth(), size.getHeight(), mApsAdUnitId);

        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(apsSize);
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The success and failure paths both end in maxBanner.loadAd, so the banner loads
                // either way, with the bid response or error attached as a local extra parameter.
                maxBanner.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxBanner.loadAd();
                AdsUtils.log("MaxBanner loadAd #4");
            }

            @Override
            public void onFailure(AdError adError) {
                maxBanner.setLocalExtraParameter("amazon_ad_error", adError);
                maxBanner.loadAd();
                AdsUtils.log("MaxBanner loadAd #5");
            }
        });
    }

    public void show() {
        if (maxBanner != null) {
            maxBanner.setVisibility(View.VISIBLE);
            maxBanner.startAutoRefresh();
            showing = true;
        }
    }

    public void hide() {
        if (maxBanner != null) {
            // Refresh is stopped before the view is hidden, so a hidden banner makes no further
            // requests.
            maxBanner.stopAutoRefresh();
            maxBanner.setVisibility(View.GONE);
            showing = false;
        }
    }

    /**
     * The view is taken out of the layout and the field set to null, so a later loadAd builds a
     * new one.
     */
    public void destroy() {
        if (maxBanner != null) {
            // The view is removed from its parent before the SDK destroy call, and the field is
            // cleared last.
            maxBanner.stopAutoRefresh();
            ((ViewGroup) maxBanner.getParent()).removeView(maxBanner);
            maxBanner.destroy();
            maxBanner = null;
        }
    }

    private void setCeilingPrice(AdsManager adsManager) {
        double highestHistoricalCPM = AdsUtils.getHistoricalHighestCPM(adsManager.getSharedPreferences(), AdsUtils.ECPM_HISTORY_BANNER);
        // A history under 0.01 leaves any earlier parameter in place. Otherwise the ceiling is
        // 1.25 times the highest value, so a highest CPM of 2.0 gives 2.5.
        if (highestHistoricalCPM < 0.01f) return;
        double ceilingPrice = highestHistoricalCPM * 1.25f;
        maxBanner.setExtraParameter("mCv4b", String.valueOf(ceilingPrice));

        AdsUtils.log("MaxBanner setCeilingPrice: " + " - " + highestHistoricalCPM + " " + ceilingPrice);
    }

    public void handleActivityResume() {
        if (maxBanner != null) {
            // Only a visible banner restarts refresh on resume, so a banner hidden before a pause
            // stays stopped.
            if (maxBanner.getVisibility() == View.VISIBLE) {
                maxBanner.startAutoRefresh();
            }
        }
    }

    public void handleActivityPause() {
        if (maxBanner != null) {
            if (maxBanner.getVisibility() == View.VISIBLE) {
                maxBanner.stopAutoRefresh();
            }
        }
    }

}
