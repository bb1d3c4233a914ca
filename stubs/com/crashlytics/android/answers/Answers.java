/* Stand-in for Crashlytics Answers (not served here): it records the events logged. See the README. */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers sInstance = new Answers();
    public final List<CustomEvent> logged = new ArrayList<>();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        logged.add(event);
    }
}
