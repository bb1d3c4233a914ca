/* Stand-in for the Facebook SDK (not served here whole): it records what is logged or shared. See the README. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Every event logged, with its parameters (null for a bare event). */
    public static final List<Pair<String, Bundle>> logged = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only listed here; the Facebook SDK's logger uploads events.
        logged.add(Pair.create(eventName, parameters));
    }
}
