// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here: no ad network is reached.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * A full-screen ad. With no ad network a load fails with no fill (code 3). When a test made the
 * network available, the load succeeds with an ad whose show only logs that it was shown.
 */
public class InterstitialAd {
    private final String adUnitId;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        boolean available = MobileAds.isAdNetworkAvailable();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            } else {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill: no ad network (stand-in).", "com.google.android.gms.ads"));
            }
        });
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "stand-in interstitial " + adUnitId + " shown over " + activity.getClass().getSimpleName());
    }
}
