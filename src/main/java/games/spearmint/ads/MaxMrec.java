/*
 * Shows one AppLovin MAX MREC ad, 300x250 dp, in the AdsManager's ad frame layout, pinned to the
 * top or the bottom. loadAd creates the view on the first call and reloads the same view on later
 * calls. When an APS slot id is set, a DTB bid is fetched first and attached to the MAX request.
 * The loading, ready and showing flags gate the cycle: a load sets ready, show() makes the view
 * visible and clears ready so the next loadAd can fetch again, and hide() only makes it invisible.
 * Each load result and each scheduled retry hands control back to AdsManager's queued loading.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.concurrent.TimeUnit;

public class MaxMrec
{
	private final String mAdUnitId;
	private final String mApsAdUnitId;
	private final boolean bannerOnTop;

	/**
	 * Backoff exponent; it starts at 5 and is reset to 5 on each successful load, so the first
	 * retry waits 2^6 = 64 s.
	 */
	private int retryCount = 5;
	private MaxAdView mMaxMrec = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean loading = false;
	private boolean ready = false;
	private boolean showing = false;
	private AdCallbacks mAdCallbacks = null;

	private final AdCallbacks.AdFormat adFormat = AdCallbacks.AdFormat.MREC;
	private final AdCallbacks.AdMediation adMediation = AdCallbacks.AdMediation.MAX;
	private MaxAd maxAd = null;
	/**
	 * Set when a retry timer fires, just before AdsManager's queue is run.
	 */
	public boolean pendingAdLoading = false;

	/**
	 * Revenue of the most recently loaded ad, shared by all instances; show() sets it back to
	 * zero.
	 */
	public static double s_Revenue;

	public MaxMrec(String adUnitId, String apsAdUnitId, boolean onTop, AdCallbacks callbacks)
	{
		mAdUnitId = adUnitId;
		mApsAdUnitId = apsAdUnitId;
		bannerOnTop = onTop;
		mAdCallbacks = callbacks;
	}

	private void create()
	{
		AdsManager adsManager = AdsManager.getInstance();
		if(adsManager == null)
			return;

		Activity activity = adsManager.getActivity();
		// Set before the view exists, so a second loadAd during creation returns early; if
		// AdsManager is missing it stays false.
		loading = true;

		// Create MREC ad view, set listeners
		mMaxMrec = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, activity);

		// Set custom width and height for MREC ad - 300x250 dps
		int ad_width = AppLovinSdkUtils.dpToPx(activity, 300);
		// Both sizes are converted from dp to pixels for this activity's density.
		int ad_height = AppLovinSdkUtils.dpToPx(activity, 250);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ad_width, ad_height);
        if(bannerOnTop)
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        else
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mMaxMrec.setLayoutParams(layoutParams);

		mMaxMrec.setExtraParameter("disable_precache", "true");
		mMaxMrec.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
		
		mMaxMrec.setRequestListener(maxAd -> AdsUtils.log("MaxMrec AdRequestStarted"));

		mMaxMrec.setListener(new MaxAdViewAdListener()
		{
			@Override
			public void onAdLoaded(@NonNull MaxAd maxAd)
			{
				retryCount = 5;
				MaxMrec.this.maxAd = maxAd;
				s_Revenue = maxAd.getRevenue();
				AdsUtils.log("MaxMrec onAdLoaded Showing:" + showing);
				// While the ad is visible, a refreshed ad only updates the stored ad and revenue and
				// ends the load. It does not mark the view ready or notify anyone.
				if(showing)
				{
					loading = false;
					handleAdLoadResponse(true);
					return;
				}

				// A fresh ad arrived while nothing is shown: it is kept invisible and auto refresh
				// is stopped so the creative is not replaced before show() reveals it.
				mMaxMrec.setVisibility(View.GONE);
				mMaxMrec.stopAutoRefresh();
				loading = false;
				ready = true;
				mAdCallbacks.onAdReady(adMediation, adFormat, mAdUnitId);
				handleAdLoadResponse(true);
			}

			@Override
			public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error)
			{
				loading = false;
				// MREC ad failed to load, retry with exponential backoff
				retryCount++;

				// Worked example: a count of 6 gives 64 s and 7 gives 128 s; any higher count is
				// capped at 2^7 = 128 s.
				long retryDelayInSeconds = (long) Math.pow(2, Math.min(7, retryCount));
				long retryDelayInMillis = TimeUnit.SECONDS.toMillis(retryDelayInSeconds);

				handleAdLoadResponse(false);
				scheduleAdReloading(retryDelayInMillis);
				AdsUtils.log("MaxMrec onAdLoadFailed Showing:" + showing);
			}

			@Override
			public void onAdClicked(@NonNull MaxAd maxAd)
			{

			}

			@Override
			public void onAdDisplayed(@NonNull MaxAd maxAd)
			{

			}

			@Override
			public void onAdHidden(@NonNull MaxAd maxAd)
			{

			}

			@Override
			public void onAdCollapsed(@NonNull MaxAd maxAd)
			{

			}

			@Override
			public void onAdExpanded(@NonNull MaxAd maxAd)
			{

			}

			@Override
			public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError)
			{
				loading = false;
				mAdCallbacks.onAdDisplayFailed(adMediation, adFormat, mAdUnitId);
				// A failed display is retried through the queue after one second.
				scheduleAdReloading(1000);
			}

		});

		mMaxMrec.setVisibility(View.GONE);

		setCeilingPrice(adsManager);

		// Without an APS slot id the MAX request starts at once; otherwise it waits for the DTB
		// bid.
		if(TextUtils.isEmpty(mApsAdUnitId))
		{
			mMaxMrec.loadAd();
		}
		else
		{
			AppLovinSdkUtils.Size size = MaxAdFormat.MREC.getSize();
			DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), mApsAdUnitId);
			DTBAdRequest adLoader = new DTBAdRequest();
			adLoader.setSizes(dtbAdSize);
			// On failure and on success alike the MAX load still runs, carrying either the error
			// or the bid response as a local extra parameter.
			adLoader.loadAd(new DTBAdCallback()
			{
				@Override
				public void onFailure(AdError adError)
				{
					// Pass the AdError as a local extra parameter.
					mMaxMrec.setLocalExtraParameter("amazon_ad_error", adError);
					mMaxMrec.loadAd();
				}

				@Override
				public void onSuccess(DTBAdResponse dtbAdResponse)
				{
					// Pass the DTBAdResponse as a local extra parameter.
					mMaxMrec.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
					mMaxMrec.loadAd();
				}
			});
		}
	}

	public MaxAd getMaxAd()
	{
		return this.maxAd;
	}


	/**
	 * Does nothing while a load is in flight or an unshown ad is waiting, and also returns when
	 * AdsManager is not available. The ceiling is recomputed before every reload.
	 */
	public void loadAd()
	{
		if(loading || ready)
			return;

		if (mMaxMrec == null)
		{
			create();
		}
		else
		{
			AdsManager adsManager = AdsManager.getInstance();
			if(adsManager == null)
				return;

			setCeilingPrice(adsManager);

			loading = true;
			mMaxMrec.loadAd();
		}
	}

	public boolean isReady()
	{
		return ready && mMaxMrec != null;
	}

	public boolean show()
	{
		// Only a loaded ad that has not been shown yet can be displayed; the view is attached to
		// the frame layout once and reused after that.
		if (mMaxMrec == null || loading || !ready)
			return false;

		AdsManager adsManager = AdsManager.getInstance();
		if(adsManager == null)
			return false;

		if (mMaxMrec.getParent() == null)
		{
			adsManager.getAdFrameLayout().addView(mMaxMrec);
		}

		mMaxMrec.setVisibility(View.VISIBLE);
		// Clearing ready lets the next loadAd fetch a fresh ad while this one is visible; a load
		// that lands now takes the showing branch of onAdLoaded.
		ready = false;
		showing = true;
		s_Revenue = 0d;
		return true;
	}

	public boolean hide()
	{
		// Leaves ready untouched and keeps the view attached; only its visibility changes.
		if (mMaxMrec == null || !showing )
			return false;

		showing = false;
		mMaxMrec.setVisibility(View.GONE);
		return true;
	}

	public void destroy()
	{
		if (mMaxMrec != null)
		{
			mMaxMrec.destroy();
		}
		// Drops pending retry timers so none fire after destruction.
		handler.removeCallbacksAndMessages(null);
	}


	private void setCeilingPrice(AdsManager adsManager)
	{
		double highestECPM = AdsUtils.getHistoricalHighestCPM(adsManager.getPreferences(), AdsUtils.ECPM_HISTORY_MREC);
		// The 0.01f literal is widened to double for the comparison, and below it no ceiling is
		// sent. Worked example: a highest eCPM of 0.80 gives a ceiling of 0.80 * 1.25 = 1.00.
		if (highestECPM < 0.01f)
			return;

		double ceilingPrice = highestECPM * 1.25d;
		mMaxMrec.setExtraParameter("mCv4b", String.valueOf(ceilingPrice));

		AdsUtils.log("MaxMrec setCeilingPrice: " + " - " + highestECPM + " " + ceilingPrice);
	}

	private void handleAdLoadResponse(boolean isAdLoadSuccessful)
	{
		AdsManager adsManager = AdsManager.getInstance();
		if(adsManager == null)
			return;

		// Clears AdsManager's running flag so its queue can start the next pending load.
		adsManager.queuedAdLoadingRunning = false;
		adsManager.executeQueuedAdLoading();
	}

	private void scheduleAdReloading(long delayInMillis)
	{
		handler.postDelayed(() ->
		{
			AdsManager adsManager = AdsManager.getInstance();
			if(adsManager == null)
				return;

			pendingAdLoading = true;
			adsManager.executeQueuedAdLoading();

		}, delayInMillis);
	}
}
