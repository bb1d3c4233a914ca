/*
 * Checks the eCPM history that AdsUtils keeps in an activity's shared preferences, and its network
 * check, on a launched game.
 */
package games.spearmint.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import games.spearmint.sevendots.GameTest;

import org.junit.Test;

public class AdsUtilsTest extends GameTest {
    @Test
    public void historyKeepsTheNewestValuesAboveOneCent() {
        SharedPreferences preferences = launch().getPreferences(Context.MODE_PRIVATE);
        String key = AdsUtils.ECPM_HISTORY_RV;
        // An empty history gives zero for both the average and the highest value.
        assertEquals(0.0, AdsUtils.getHistoricalAverageCPM(preferences, key), 0);
        assertEquals(0.0, AdsUtils.getHistoricalHighestCPM(preferences, key), 0);

        AdsUtils.addHistoricalCPM(preferences, key, 4.0, 3);
        assertEquals(4.0, AdsUtils.getHistoricalAverageCPM(preferences, key), 0);
        assertEquals(4.0, AdsUtils.getHistoricalHighestCPM(preferences, key), 0);

        // With a limit of 3, 0.009 and -2.0 are dropped. 2.0 fills the list to 4.0,1.0,2.0, and
        // 0.5 pushes out the oldest. That leaves 1.0,2.0,0.5, with average 3.5/3 and highest 2.0.
        for (double revenue : new double[] {1.0, 0.009, -2.0, 2.0, 0.5}) AdsUtils.addHistoricalCPM(preferences, key, revenue, 3);
        assertEquals("1.0,2.0,0.5", preferences.getString(key, ""));
        assertEquals(3.5 / 3, AdsUtils.getHistoricalAverageCPM(preferences, key), 1e-9);
        assertEquals(2.0, AdsUtils.getHistoricalHighestCPM(preferences, key), 0);
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        launch();
        assertTrue(AdsUtils.isNetworkAvailable(activity));
        // Clearing the active network info is enough for the check to report no network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AdsUtils.isNetworkAvailable(activity));
    }
}
