package games.spearmint.sevendots;

import android.os.Bundle;

/**
 * Implemented by the game and handed in through AdjustManager.registerGameEventsCallback.
 */
public interface GameEventsCallback {
    /**
     * AdjustManager.sendEvent posts delivery to the main thread rather than calling either
     * overload inline.
     */
    void onNewGameEvent(String name, Bundle data);

    void onNewGameEvent(String name, String data);
}
