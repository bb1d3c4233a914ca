/* Stand-in for Google Mobile Ads (not served here); see the README. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    /** What each impression pays, set by a test or the example; none by default. */
    public static AdValue paidValue = null;
    /** The ad unit ids requested, in order. */
    public static final List<String> requests = new ArrayList<>();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Only posts completion; Google Mobile Ads first initializes its mediation adapters.
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Records the request; it fills while the device reports a connected network. */
    static boolean fills(Context context, String adUnitId) {
        requests.add(adUnitId);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static void impression(OnPaidEventListener listener) {
        if (paidValue != null && listener != null) listener.onPaidEvent(paidValue);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
