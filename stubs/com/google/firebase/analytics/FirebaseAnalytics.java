/* Stand-in for Firebase Analytics (not served here): it records the events logged. See the README. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();
    public static final List<Pair<String, Bundle>> logged = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    /**
     * Only stored here; Firebase would send it.
     */
    public void logEvent(String name, Bundle params) {
        logged.add(Pair.create(name, params));
    }
}
