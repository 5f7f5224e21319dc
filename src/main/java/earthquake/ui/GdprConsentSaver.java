package earthquake.ui;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import util.PreferenceUtils;
import me.belmenix.earthquaketracker.Main;

/**
 * Mirrors the stored consent status into the app's "GDPR_Allow" preference.
 * It runs when the consent form is dismissed or fails to show.
 */
public final class GdprConsentSaver
        implements ConsentForm.OnConsentFormDismissedListener
{
    public final Main activity;

    public GdprConsentSaver(Main activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError)
    {
        saveGdprConsent();
    }

    public final void saveGdprConsent()
    {
        ConsentInformation consentInformation = this.activity.consentInformation;
        int status = consentInformation.getConsentStatus();

        // Only OBTAINED allows. Any other status, including UNKNOWN, stores false.
        if (status == ConsentInformation.ConsentStatus.OBTAINED)
        {
            PreferenceUtils.putBoolean(this.activity.prefs, "GDPR_Allow", true);
        } else
        {
            PreferenceUtils.putBoolean(this.activity.prefs, "GDPR_Allow", false);
        }

    }
}
