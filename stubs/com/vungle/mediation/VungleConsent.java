/* Stand-in for a mediation network's consent setting (its SDK is not served here); it keeps what it is given. See the README. */
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {
    public static Vungle.Consent consent = null;
    public static String consentMessageVersion = null;

    public static void updateConsentStatus(Vungle.Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }
}
