/* Stand-in for Google Mobile Ads (not served here); see the README. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
