// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here.
package com.google.android.gms.ads;

/** Why an ad did not load; the app reads nothing of it. */
public final class LoadAdError {
    public LoadAdError(int code, String message, String domain) {
    }
}
