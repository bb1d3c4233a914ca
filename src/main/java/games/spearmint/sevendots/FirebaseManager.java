package games.spearmint.sevendots;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseManager {
    /**
     * Logs to Firebase Analytics through the running game activity; without one nothing is logged.
     */
    public static void trackEvent(String name, Bundle params) {
        // This is null before the game activity's onCreate and after its onDestroy, so events sent
        // then are dropped.
        GameActivity activity = GameActivity.getActivity();
        if (activity != null) FirebaseAnalytics.getInstance(activity).logEvent(name, params);
    }
}
