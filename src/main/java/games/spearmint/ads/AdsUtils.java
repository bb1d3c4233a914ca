/*
 * Keeps a per-format history of impression revenue in SharedPreferences as a comma-separated
 * string and reads back its average or its highest value. addHistoricalCPM appends one value and
 * trims the list to the most recent N. Both getters parse that same format and return 0.0 when no
 * history exists. A separate helper reports whether an active network connection exists.
 */
package games.spearmint.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class AdsUtils {

    /**
     * These serve as SharedPreferences keys; MaxBanner and MaxInter read the banner and inter
     * histories to set a ceiling price.
     */
    public static String ECPM_HISTORY_BANNER = "banner_ecpm_history";
    public static String ECPM_HISTORY_MREC = "mrec_ecpm_history";
    public static String ECPM_HISTORY_INTER = "inter_ecpm_history";
    public static String ECPM_HISTORY_RV = "rv_ecpm_history";

    public static void log(String message) {
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * connected.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public static void addHistoricalCPM(SharedPreferences preferences, String key, double revenue, int numberOfImpressionToTrack) {
        // Values below 0.01 are dropped, so zero or negative revenue is never stored.
        if (revenue < 0.01f) {
            return;
        }

        String impressionHistory = preferences.getString(key, "");
        SharedPreferences.Editor editor = preferences.edit();
        // A missing or empty history is replaced by the single value, written without a comma.
        if (TextUtils.isEmpty(impressionHistory)) {
            // Store first impression.
            editor.putString(key, String.valueOf(revenue));
            editor.apply();
            return;
        }

        // As a worked example, with N=3 and history "1.0,2.0,3.0", adding 4.0 makes four entries;
        // startIndex is 1, so "2.0,3.0,4.0" is stored. Up to N entries are stored unchanged.
        impressionHistory += "," + revenue;
        String[] impressions = impressionHistory.split(",", 0);
        int impressionCount = impressions.length;
        StringBuilder builder = new StringBuilder();
        // With a limit of zero, startIndex equals the count, the loop adds nothing and an empty
        // string is stored.
        if (impressionCount > numberOfImpressionToTrack) {
            int startIndex = impressionCount - numberOfImpressionToTrack;
            for (int i = startIndex; i < impressionCount; i++) {
                builder.append(impressions[i]);
                if (i < impressionCount - 1)
                    builder.append(",");
            }

            impressionHistory = builder.toString();
        }

        editor.putString(key, impressionHistory);
        editor.apply();
    }

    public static double getHistoricalAverageCPM(SharedPreferences preferences, String key) {
        // Return average from all impressions.
        String impressionHistory = preferences.getString(key, "");
        // A missing or empty key averages to 0.0.
        if (TextUtils.isEmpty(impressionHistory)) {
            return 0.0;
        }
        // A lone value with no comma is returned as it is; a malformed entry here or below makes
        // parseDouble throw NumberFormatException.
        if (!impressionHistory.contains(",")) {
            return Double.parseDouble(impressionHistory);
        }

        double averageCPM = 0.0;

        // Calculate average CPM.
        String[] impressions = impressionHistory.split(",", 0);
        int count = impressions.length;
        for (int i = 0; i < count; i++) {
            averageCPM += Double.parseDouble(impressions[i]);
        }

        // For example, "1.0,2.0,4.5" sums to 7.5, and 7.5 divided by 3 gives 2.5.
        averageCPM = averageCPM / count;
        return averageCPM;
    }

    public static double getHistoricalHighestCPM(SharedPreferences preferences, String key) {
        // Return highest CPM from all impressions.
        String impressionHistory = preferences.getString(key, "");
        if (TextUtils.isEmpty(impressionHistory)) {
            return 0.0;
        }
        if (!impressionHistory.contains(",")) {
            return Double.parseDouble(impressionHistory);
        }

        // Highest ad CPM of an impression.
        double highestCPM = 0.0;

        // The search starts from 0.0, so the result is the largest stored value; a history that
        // holds only negative values would return 0.0.
        String[] impressions = impressionHistory.split(",", 0);
        for (String impression : impressions) {
            double impressionCPM = Double.parseDouble(impression);
            if (impressionCPM > highestCPM)
                highestCPM = impressionCPM;
        }

        return highestCPM;
    }
}
