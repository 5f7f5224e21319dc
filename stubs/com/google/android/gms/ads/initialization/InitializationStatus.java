// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot run here.
package com.google.android.gms.ads.initialization;

/** The adapters' states; the app reads none of them. */
public interface InitializationStatus {
}
