/* Stand-in for Google Mobile Ads (not served here); see the README. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
