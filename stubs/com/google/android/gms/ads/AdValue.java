/* Stand-in for Google Mobile Ads (not served here); see the README. */
package com.google.android.gms.ads;

public final class AdValue {
    private final String mCurrencyCode;
    private final long mValueMicros;

    public AdValue(String currencyCode, long valueMicros) {
        mCurrencyCode = currencyCode;
        mValueMicros = valueMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public long getValueMicros() {
        return mValueMicros;
    }
}
