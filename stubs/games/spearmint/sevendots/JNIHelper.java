/* Stand-in for the native game's side of the JNI bridge (the engine is not part of this build): it records what the game is told. See the README. */
package games.spearmint.sevendots;

public class JNIHelper {
    public static Boolean bannerVisible = null;
    public static int videosCompleted = 0;

    public static void handleBannerVisibility(boolean visible) {
        bannerVisible = visible;
    }

    public static void handleWatchVideoCompleted() {
        videosCompleted++;
    }
}
