/* Stand-in for a mediation network's consent setting (its SDK is not served here); it keeps what it is given. See the README. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    /** The values of every commit so far. */
    public static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> mValues = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        mValues.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(mValues);
    }
}
