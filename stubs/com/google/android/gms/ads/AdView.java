/* Stand-in for Google Mobile Ads (not served here); see the README. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: each load that fills makes an impression. */
public final class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private OnPaidEventListener mPaidListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Unlike Google Mobile Ads, an unset size or unit id passes.
        if (MobileAds.fills(getContext(), mAdUnitId)) MobileAds.post(() -> MobileAds.impression(mPaidListener));
    }
}
