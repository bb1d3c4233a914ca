/* Stand-in for the Adjust SDK (not served here; its server can't be reached): it records what is tracked and holds no attribution until one is handed in. See the README. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
