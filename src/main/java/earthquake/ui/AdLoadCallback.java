package earthquake.ui;

import app.quake2.QuakeUtils;
import me.belmenix.earthquaketracker.Main;

/**
 * Load callback that stores the loaded ad object in QuakeUtils.
 */
public final class AdLoadCallback extends U1.b_2
{
    @Override
    public final void n(J1.l_2 loadAdError)
    {
        // A failed load clears any previously stored ad.
        QuakeUtils.rewardedAd = null;
    }

    @Override
    public final void o(Object rewardedAd)
    {
        // The cast throws ClassCastException for any other type. Main.interstitialReady is set
        // only after a successful store.
        QuakeUtils.rewardedAd = (U1.a_2) rewardedAd;
        Main.interstitialReady = true;
    }

    public AdLoadCallback(int i)
    {
        super(i);
    }
}
