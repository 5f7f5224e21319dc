// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here: no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialises nothing and reports completion on the main thread. No ad network is available, so
 * every ad load fails with no fill, unless a test calls {@link #setAdNetworkAvailable(boolean)}.
 */
public class MobileAds {
    private static boolean adNetworkAvailable = false;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Stand-in only (no such member in the real SDK): lets a test have ads load and show. */
    public static void setAdNetworkAvailable(boolean available) {
        adNetworkAvailable = available;
    }

    /** Stand-in only: whether ads load. */
    public static boolean isAdNetworkAvailable() {
        return adNetworkAvailable;
    }
}
