/*
 * Checks AdjustManager against the recorded Adjust state: start-up and lifecycle forwarding,
 * attribution polling and its one-time report to Firebase, posting of tracking calls to the main
 * looper, and delivery of game events to the registered callback. Attribution is built by a helper
 * with a fixed tracker token. Tests set it before or after launch to separate what the attribution
 * listener sees from what the poll sees.
 */
package games.spearmint.sevendots;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdjustManagerTest extends GameTest {
    @Test
    public void startsOnceWithTheGameAndFollowsItsActivities() {
        launch();
        AdjustManager manager = AdjustManager.getInstance();
        // A second init while the game runs must keep the instance created during launch.
        AdjustManager.init(activity.getApplication());
        assertSame(manager, AdjustManager.getInstance());
        assertEquals("production", Adjust.config.environment);
        // Adjust.resumed follows the activity's resume and pause.
        assertTrue(Adjust.resumed);
        controller.pause();
        assertFalse(Adjust.resumed);
    }

    @Test
    public void attributionIsPolledUntilItComesAndReportedOnce() {
        launch();
        // No attribution exists yet, so 9 seconds of polling report nothing.
        idleFor(9000);
        assertTrue(FirebaseAnalytics.logged.isEmpty());
        // It arrives without the listener being told, so only the poll can see it.
        AdjustConfig config = Adjust.config;
        Adjust.config = null;
        Adjust.setAttribution(attribution("organic", "Spring", null));
        Adjust.config = config;
        // The poll must report after 9800 ms and by 10200 ms from launch, so a poll tick falls in
        // that window.
        idleFor(800);
        assertTrue(FirebaseAnalytics.logged.isEmpty());
        idleFor(400);
        assertEquals(asList("adjust_attribution"), firebaseNames());
        Bundle params = FirebaseAnalytics.logged.get(0).second;
        assertEquals("organic", params.getString("network"));
        assertEquals("Spring", params.getString("campaign"));
        // A missing ad group is reported as an empty string. The network becomes the tracker name,
        // which is also stored under adjust_tracker_name.
        assertEquals("", params.getString("adgroup"));
        assertEquals("tracker", params.getString("trackerToken"));
        assertEquals("organic", AdjustManager.getTrackerName());
        assertEquals("organic", PreferenceManager.getDefaultSharedPreferences(activity).getString("adjust_tracker_name", ""));

        // A changed attribution after the first report is not reported again, even after another
        // 10 seconds of polling.
        Adjust.setAttribution(attribution("other", "Spring", null));
        idleFor(10000);
        assertEquals(1, FirebaseAnalytics.logged.size());
    }

    @Test
    public void iapCampaignWithoutNetworkIsReportedTwiceAsEmpty() {
        launch();
        // With a null network and campaign "Winter IAP", two events are logged: the second has a
        // blank network and keeps the creative. The tracker name becomes "Empty".
        Adjust.setAttribution(attribution(null, "Winter IAP", "banner"));
        assertEquals(asList("adjust_attribution", "iap_attribution"), firebaseNames());
        assertEquals("", FirebaseAnalytics.logged.get(1).second.getString("network"));
        assertEquals("banner", FirebaseAnalytics.logged.get(1).second.getString("creative"));
        assertEquals("Empty", AdjustManager.getTrackerName());
    }

    @Test
    public void storedTrackerNameSkipsPollAndReport() {
        // A tracker name stored by an earlier run suppresses reporting, both for an attribution
        // set before launch and for one set after. getTrackerName returns the stored name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("adjust_tracker_name", "organic").commit();
        Adjust.setAttribution(attribution("other", null, null));
        launch();
        Adjust.setAttribution(attribution("other", null, null));
        idleFor(10000);
        assertTrue(FirebaseAnalytics.logged.isEmpty());
        assertEquals("organic", AdjustManager.getTrackerName());
    }

    @Test
    public void trackingRunsOnTheMainThreadOnlyWhileStarted() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("level", "3");
        // Before launch there is no manager, so this event is dropped rather than kept for later.
        AdjustManager.trackEvent("before", properties);
        idle();
        assertTrue(Adjust.events.isEmpty());

        launch();
        AdjustManager.trackEvent("abc123", properties);
        AdjustManager.trackRevenueEvent("def456", 0.99, "USD");
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        AdjustManager.trackAdRevenue(adRevenue);
        AdjustManager.setPushToken("token", activity);
        // Every call only posts work; nothing reaches Adjust until the main looper runs.
        assertTrue(Adjust.events.isEmpty());
        idle();
        AdjustEvent event = Adjust.events.get(0);
        assertEquals("abc123", event.eventToken);
        // The same map is passed both as partner and as callback parameters.
        assertEquals(properties, event.partnerParameters);
        assertEquals(properties, event.callbackParameters);
        AdjustEvent revenue = Adjust.events.get(1);
        assertEquals(0.99, revenue.revenue, 0);
        assertEquals("USD", revenue.currency);
        assertSame(adRevenue, Adjust.adRevenues.get(0));
        assertEquals("token", Adjust.pushToken);

        // An event posted before destroy() is lost, just like one sent after it. Only the two
        // earlier events remain, and the tracker name resets to empty.
        AdjustManager.trackEvent("queued", properties);
        AdjustManager.destroy();
        AdjustManager.trackEvent("after", properties);
        idleFor(10000);
        assertEquals(2, Adjust.events.size());
        assertNull(AdjustManager.getInstance());
        assertEquals("", AdjustManager.getTrackerName());
    }

    @Test
    public void gameEventsReachTheRegisteredCallbackOnTheMainThread() {
        launch();
        List<String> received = new ArrayList<>();
        // Sent while no callback is registered, this event is never delivered, even after a
        // callback arrives.
        AdjustManager.getInstance().sendEvent("unheard", "");
        AdjustManager.registerGameEventsCallback(new GameEventsCallback() {
            @Override
            public void onNewGameEvent(String name, Bundle data) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                received.add(name + " " + data.getInt("hints"));
            }

            @Override
            public void onNewGameEvent(String name, String data) {
                received.add(name + " " + data);
            }
        });
        Bundle data = new Bundle();
        data.putInt("hints", 2);
        AdjustManager.getInstance().sendEvent("reward", data);
        AdjustManager.getInstance().sendEvent("deeplink", "level=4");
        // Delivery is posted, so nothing arrives before the looper runs. The Bundle overload also
        // asserts that it runs on the main looper.
        assertTrue(received.isEmpty());
        idle();
        assertEquals(asList("reward 2", "deeplink level=4"), received);
        assertNotNull(AdjustManager.getInstance());

        // Posted before unregistering, this event still reaches the old callback. The callback in
        // place at send time is the one called.
        AdjustManager.getInstance().sendEvent("cleared", "after");
        AdjustManager.registerGameEventsCallback(null);
        idle();
        assertEquals("cleared after", received.get(2));
    }

    /**
     * The tracker token is always "tracker", so tests can check that it is forwarded.
     */
    private static AdjustAttribution attribution(String network, String campaign, String creative) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = campaign;
        attribution.creative = creative;
        attribution.trackerToken = "tracker";
        return attribution;
    }

    private static List<String> firebaseNames() {
        List<String> names = new ArrayList<>();
        for (android.util.Pair<String, Bundle> event : FirebaseAnalytics.logged) names.add(event.first);
        return names;
    }
}
