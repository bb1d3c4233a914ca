/* Stand-in for a mediation network's consent setting (its SDK is not served here); it keeps what it is given. See the README. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static Boolean hasUserConsent = null;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
