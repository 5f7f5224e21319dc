/*
 * Receives the result of an interstitial ad load: a failure clears the shared
 * QuakeUtils.interstitialAd, and a success stores the loaded ad there and raises
 * Main.interstitialReady.
 */
package earthquake.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.quake.QuakeUtils;
import me.belmenix.earthquaketracker.Main;

public final class AdLoadCallback extends InterstitialAdLoadCallback
{
    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError)
    {
        // A failure leaves Main.interstitialReady as it was.
        QuakeUtils.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd)
    {
        // Main.interstitialReady is set only after a successful store.
        QuakeUtils.interstitialAd = interstitialAd;
        Main.interstitialReady = true;
    }
}
