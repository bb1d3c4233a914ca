/*
 * Declares the listener that every ad wrapper notifies, with each event tagged by the mediation
 * layer, the ad format and the ad unit id that produced it.
 */
package games.spearmint.ads;

public interface AdCallbacks {

    public enum AdFormat {
        INTER,
        RV,
        MREC,
        NATIVE,
        BANNER
    }

    public enum AdMediation {
        MAX,
        LEVEL_PLAY,
        ADMOB,
    }

    void onAdReady(AdMediation adMediation, AdFormat adFormat, String adUnitId);

    void onAdDisplayFailed(AdMediation adMediation, AdFormat adFormat, String adUnitId);

    void onAdHidden(AdMediation adMediation, AdFormat adFormat, String adUnitId);

    void onUserRewarded(AdMediation adMediation, AdFormat adFormat, String adUnitId);

    void onAdDisplaySuccess(AdMediation adMediation, AdFormat adFormat, String adUnitId);
}
