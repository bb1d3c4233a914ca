/* Stand-in for a mediation network's consent setting (its SDK is not served here); it keeps what it is given. See the README. */
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    public static JSONObject consent = null;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }
}
