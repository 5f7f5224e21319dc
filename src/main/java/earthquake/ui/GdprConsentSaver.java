package earthquake.ui;

import earthquake.prefs.PreferenceUtils;
import me.belmenix.earthquaketracker.Main;

/**
 * Mirrors the stored consent status into the app's "GDPR_Allow" preference.
 */
public final class GdprConsentSaver
{
    public final Main activity;

    public GdprConsentSaver(Main activity)
    {
        this.activity = activity;
    }

    public final void saveGdprConsent()
    {
        v2.T_2 configHolder = this.activity.configHolder;
        boolean ready;
        // The readiness flag is read under the holder's lock. The status is read only once the
        // holder reports ready.
        synchronized (configHolder.d)
        {
            ready = configHolder.e;
        }

        int status;
        if (!ready)
        {
            status = 0;
        } else
        {
            status = configHolder.a.b.getInt("consent_status", 0);
        }

        // Only status 3 allows. Any other status, including the 0 used before the holder is ready,
        // stores false.
        if (status == 3)
        {
            PreferenceUtils.putBoolean(this.activity.prefs, "GDPR_Allow", true);
        } else
        {
            PreferenceUtils.putBoolean(this.activity.prefs, "GDPR_Allow", false);
        }

    }
}
