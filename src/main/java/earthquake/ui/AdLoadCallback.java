package earthquake.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.quake2.QuakeUtils;
import me.belmenix.earthquaketracker.Main;

/**
 * Load callback that stores the loaded ad object in QuakeUtils.
 */
public final class AdLoadCallback extends InterstitialAdLoadCallback
{
    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError)
    {
        // A failed load clears any previously stored ad.
        QuakeUtils.rewardedAd = null;
    }

    @Override
    public final void onAdLoaded(InterstitialAd rewardedAd)
    {
        // Main.interstitialReady is set only after a successful store.
        QuakeUtils.rewardedAd = rewardedAd;
        Main.interstitialReady = true;
    }
}
