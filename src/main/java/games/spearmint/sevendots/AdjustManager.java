/*
 * Wraps the Adjust SDK in a process-wide singleton. init(Application) creates it, starts Adjust in
 * production mode and registers lifecycle callbacks that forward activity resume and pause. The
 * static track and push-token methods post their work to a main-thread handler through run(), so
 * calls from any thread reach Adjust on the main thread; after destroy() the handler is null and
 * new work is dropped. Attribution is handled once: the network name is cached in shared
 * preferences, and until it exists the code polls every 5 seconds and also listens for attribution
 * changes.
 */
package games.spearmint.sevendots;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class AdjustManager
{
    /**
     * Null until init() runs and again after destroy(); each static entry point checks it and does
     * nothing when it is null.
     */
    protected static AdjustManager s_AdjustManager = null;
    SharedPreferences preferences = null;
    /**
     * Main-thread handler for posted SDK calls and attribution polling; _destroy() sets it to null
     * to stop further posts.
     */
    private Handler handler = null;
    /**
     * Empty until an attribution has been stored; once non-empty it blocks any further attribution
     * handling.
     */
    private String trackerName = "";
    private GameEventsCallback gameEventsCallback;
    private Application application = null;
    private final AdjustLifecycleCallbacks lifecycleCallbacks = new AdjustLifecycleCallbacks();

    public AdjustManager(Application application)
    {
        handler = new Handler(Looper.getMainLooper());
        initWithApp(application);
    }

    public static AdjustManager getInstance()
    {
        return s_AdjustManager;
    }

    public static void init(Application application)
    {
        // While an instance exists, later calls are ignored, even with another Application.
        if (s_AdjustManager == null)
        {
            s_AdjustManager = new AdjustManager(application);
        }
    }

    public static void destroy()
    {
        if(s_AdjustManager != null)
        {
            s_AdjustManager._destroy();
        }
    }

    public static void registerGameEventsCallback(GameEventsCallback callback)
    {
        // Has no effect before init(); a later registration replaces the earlier callback.
        if(s_AdjustManager != null)
            s_AdjustManager.gameEventsCallback = callback;
    }

    public static void trackEvent(String eventToken, HashMap<String, String> properties)
    {
        AdjustManager adjustManager = s_AdjustManager;
        if(adjustManager != null)
        {
            // The instance is read once, so a destroy() on another thread can't null it here.
            adjustManager.run(() -> adjustManager._trackEvent(eventToken, properties));
        }
    }

    public static void trackRevenueEvent(String eventToken, double revenue, String currency)
    {
        AdjustManager adjustManager = s_AdjustManager;
        if(adjustManager != null)
        {
            adjustManager.run(() -> adjustManager._trackRevenueEvent(eventToken, revenue, currency));
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue)
    {
        AdjustManager adjustManager = s_AdjustManager;
        if(adjustManager != null)
        {
            adjustManager.run(() -> adjustManager._trackAdRevenue(adRevenue));
        }
    }

    public static void setPushToken(String pushToken, Context context)
    {
        AdjustManager adjustManager = s_AdjustManager;
        if(adjustManager != null)
        {
            adjustManager.run(() -> adjustManager._setPushToken(pushToken, context));
        }
    }

    public static String getTrackerName()
    {
        // Returns "" both before init() and while attribution is unknown; a stored attribution
        // without a network reads "Empty".
        return s_AdjustManager != null ? s_AdjustManager.trackerName : "";
    }

    private void run(Runnable runnable)
    {
        // Copied to a local so the null check and the post use the same reference even if
        // _destroy() runs meanwhile.
        Handler handler = this.handler;
        if (handler != null)
            handler.post(runnable);
    }

    private void _destroy()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Unregistering stops the resume and pause forwarding; clearing the singleton lets a later
        // init() build a fresh instance.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        s_AdjustManager = null;
    }

    private void initWithApp(Application application)
    {
        this.application = application;
        // The name packageName + "_preferences" is the file Android's default shared preferences
        // use.
        preferences = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        trackerName = preferences.getString("adjust_tracker_name", "");
        // With a cached name no polling starts; otherwise the first check runs 5 s after startup.
        if (TextUtils.isEmpty(trackerName))
        {
            handler.postDelayed(() -> getAttributionData(Adjust.getAttribution()), 5000);
        }

        AdjustConfig adjustConfig = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", "production");
        // The listener and the polling both end in getAttributionData, whose guard keeps only the
        // first non-null attribution.
        adjustConfig.setOnAttributionChangedListener(this::getAttributionData);
        Adjust.onCreate(adjustConfig);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void getAttributionData(AdjustAttribution attribution)
    {
        // Once a name is stored, later listener calls and polls return here, so the Firebase
        // events are logged only for the first attribution handled.
        if (!TextUtils.isEmpty(trackerName))
            return;

        if (attribution != null)
        {
            Bundle params = new Bundle();
            // Each missing field becomes "", so the Bundle always holds all six keys.
            params.putString("network", !TextUtils.isEmpty(attribution.network) ? attribution.network : "");
            params.putString("campaign", !TextUtils.isEmpty(attribution.campaign) ? attribution.campaign : "");
            params.putString("trackerToken", !TextUtils.isEmpty(attribution.trackerToken) ? attribution.trackerToken : "");
            params.putString("trackerName", !TextUtils.isEmpty(attribution.trackerName) ? attribution.trackerName : "");
            params.putString("adgroup", !TextUtils.isEmpty(attribution.adgroup) ? attribution.adgroup : "");
            params.putString("creative", !TextUtils.isEmpty(attribution.creative) ? attribution.creative : "");
            FirebaseManager.trackEvent("adjust_attribution", params);

            // A campaign name that contains the exact, case-sensitive text IAP also logs a second
            // event with the same parameters.
            if (!TextUtils.isEmpty(attribution.campaign) && attribution.campaign.contains("IAP"))
            {
                FirebaseManager.trackEvent("iap_attribution", params);
            }

            // A missing network is stored as "Empty" so the field is still non-empty and the guard
            // above holds on later calls and launches.
            if (TextUtils.isEmpty(attribution.network))
                trackerName = "Empty";
            else
                trackerName = attribution.network;
            preferences.edit().putString("adjust_tracker_name", trackerName).apply();
        }
        else
        {
            // No attribution yet: ask again in 5 s, and repeat until Adjust returns one.
            handler.postDelayed(() -> getAttributionData(Adjust.getAttribution()), 5000);
        }
    }



    public void sendEvent(String name, Bundle data)
    {
        // The callback is read once here, so the posted task reaches the one registered at send time.
        GameEventsCallback callback = gameEventsCallback;
        if(callback != null)
            run(() -> callback.onNewGameEvent(name, data));
    }

    /**
     * Same as the Bundle overload; the callback is likewise read once before posting.
     */
    public void sendEvent(String name, String data)
    {
        GameEventsCallback callback = gameEventsCallback;
        if(callback != null)
            run(() -> callback.onNewGameEvent(name, data));
    }

    /**
     * Each property is attached both as a partner and as a callback parameter under the same key;
     * a null map throws when iterated on the main thread.
     */
    private void _trackEvent(String eventToken, HashMap<String, String> properties)
    {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Follows the same token path as _trackEvent but carries revenue and currency instead of
     * parameters.
     */
    private void _trackRevenueEvent(String eventToken, double revenue, String currency)
    {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    private void _trackAdRevenue(AdjustAdRevenue adRevenue)
    {
        Adjust.trackAdRevenue(adRevenue);
    }

    private void _setPushToken(String pushToken, Context context)
    {
        Adjust.setPushToken(pushToken, context);
    }



    /**
     * Static, so it holds no reference to the manager; only resume and pause forward to Adjust's
     * session tracking, and the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivityStopped(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }
    }
}
