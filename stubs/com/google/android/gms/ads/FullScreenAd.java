/* Stand-in for Google Mobile Ads (not served here); see the README. */
package com.google.android.gms.ads;

import android.content.Context;

/** What interstitial and rewarded ads share: loading, paid events and the full-screen callbacks. */
public abstract class FullScreenAd {
    private OnPaidEventListener mPaidListener;
    private FullScreenContentCallback mCallback;

    protected static <T> void request(Context context, String adUnitId, T ad, AdLoadCallback<T> callback) {
        boolean fills = MobileAds.fills(context, adUnitId);
        MobileAds.post(() -> {
            if (fills) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(new LoadAdError(2, "No network", "com.google.android.gms.ads"));
        });
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /** Shown, then the impression is paid, then the reward (if any) is earned, then dismissed. */
    protected void present(Runnable reward) {
        MobileAds.post(() -> {
            // Needs a content callback set; Google Mobile Ads makes it optional.
            mCallback.onAdShowedFullScreenContent();
            MobileAds.impression(mPaidListener);
            if (reward != null) reward.run();
            mCallback.onAdDismissedFullScreenContent();
        });
    }
}
