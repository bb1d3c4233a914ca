/*
 * Wraps one AdMob adaptive banner that is built lazily and then reused. The first show creates the
 * AdView, wraps it in a FrameLayout as tall as the ad, adds that to the shared ad layout from
 * AdsManager and requests an ad. Later shows make the existing view visible again and request a
 * fresh ad. hide only sets the view to GONE, while destroy detaches the container and clears the
 * view so that the next show rebuilds everything. The showing flag makes repeated show calls do
 * nothing and decides whether a finished load reports display success.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdmobBanner {
    private AdView bannerAdView = null;
    private final String mAdUnitId;
    private final boolean bannerOnTop;
    /**
     * True from show until hide or destroy; the load listener reads it so that loads finishing
     * while hidden report nothing.
     */
    private boolean showing = false;
    private final AdCallbacks.AdFormat adFormat = AdCallbacks.AdFormat.BANNER;
    private final AdCallbacks.AdMediation adMediation = AdCallbacks.AdMediation.ADMOB;
    private final AdCallbacks adCallbacks;

    public AdmobBanner(String adUnitId, boolean bannerOnTop, AdCallbacks adCallbacks) {
        mAdUnitId = adUnitId;
        this.bannerOnTop = bannerOnTop;
        this.adCallbacks = adCallbacks;
    }

    public void show() {
        AdsUtils.log("AdmobBanner showAd");
        // A show while already visible returns at once, so no second ad request is sent.
        if (showing) return;
        // An existing view is reused: it is made visible and loaded again instead of being
        // rebuilt.
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView.loadAd(new AdRequest.Builder().build());
            showing = true;
            return;
        }

        AdsManager adsManager = AdsManager.getInstance();
        // Without a manager there is no activity or layout, so nothing is built and showing stays
        // false.
        if (adsManager == null) return;
        Activity activity = adsManager.getActivity();
        bannerAdView = new AdView(activity);
        bannerAdView.setAdSize(getAdSize(activity));
        bannerAdView.setAdUnitId(mAdUnitId);

        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getAdSize(activity).getHeightInPixels(activity));

        // The container is as tall as the ad, so bannerOnTop pins it to the top or bottom edge.
        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | (bannerOnTop ? Gravity.TOP : Gravity.BOTTOM);
        container.setLayoutParams(frameLayoutParams);

        // The view is nested as banner, then container, then the manager's ad layout; destroy
        // walks this same parent chain back up to remove the container.
        FrameLayout adUiContainer = adsManager.getAdFrameLayout();
        adUiContainer.addView(container);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (bannerOnTop) {
            adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        container.addView(bannerAdView, adParams);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdsUtils.log("AdmobBanner onAdLoaded:");
                // This fires for every completed load, including those started by later show
                // calls, so success is reported once per loaded ad while showing.
                if (showing && adCallbacks != null)
                    adCallbacks.onAdDisplaySuccess(adMediation, adFormat, mAdUnitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // A failed load is only logged: no callback fires, no retry is made and showing
                // stays true.
                AdsUtils.log("AdmobBanner onAdFailedToLoad: " + adError.getMessage());
            }
        });

        bannerAdView.loadAd(new AdRequest.Builder().build());
        // showing turns true as soon as the request is sent, before the ad has loaded.
        showing = true;
    }

    public void hide() {
        if (bannerAdView != null) {
            // The view stays attached; the next show makes it visible and requests a new ad.
            bannerAdView.setVisibility(View.GONE);
            showing = false;
            AdsUtils.log("AdmobBanner hide");
        }
    }

    /**
     * The width in dp is the pixel width divided by density, truncated. For example, 1080 px at
     * density 2.75 gives 392.7, cast to 392 dp, which is passed to the anchored adaptive size for
     * the current orientation.
     */
    public AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The container is taken out of the layout and the view released, so the next show builds a
     * new banner.
     */
    public void destroy() {
        if (bannerAdView != null) {
            // This parent is the FrameLayout container made in show, and its own parent is the
            // manager's ad layout.
            View container = (View) bannerAdView.getParent();
            ((ViewGroup) container.getParent()).removeView(container);
            bannerAdView.destroy();
            bannerAdView = null;
            showing = false;
            AdsUtils.log("AdmobBanner destroy");
        }
    }

}
