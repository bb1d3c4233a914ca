/* Stand-in for a mediation network's consent setting (its SDK is not served here); it keeps what it is given. See the README. */
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {
    private static final AdColonyAppOptions sAppOptions = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }
}
