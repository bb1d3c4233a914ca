/* Stand-in for IronSource (its SDK is not served here): it keeps the consent and the resumed activity. See the README. */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static Boolean consent = null;
    public static Activity resumed = null;

    public static void setConsent(boolean granted) {
        consent = granted;
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        resumed = null;
    }
}
