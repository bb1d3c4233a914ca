/* Stand-in for the Adjust SDK (not served here; its server can't be reached): it records what is tracked and holds no attribution until one is handed in. See the README. */
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config = null;
    public static boolean resumed = false;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    public static String pushToken = null;
    private static AdjustAttribution sAttribution = null;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /**
     * Only listed here; the Adjust SDK sends tracked events to its server.
     */
    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    /** Hands in the attribution that Adjust's server would send, and tells the config's listener. */
    public static void setAttribution(AdjustAttribution attribution) {
        sAttribution = attribution;
        if (config != null && config.listener != null) config.listener.onAttributionChanged(attribution);
    }
}
