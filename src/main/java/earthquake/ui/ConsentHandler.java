package earthquake.ui;

import android.os.Looper;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import me.belmenix.earthquaketracker.Main;

/**
 * Once the consent information is updated, the consent form is loaded.
 * When the consent form loads, it is shown only if the stored status is 2 or "GDPR_Allow" is
 * false. Otherwise nothing happens.
 */
public final class ConsentHandler implements UserMessagingPlatform.OnConsentFormLoadSuccessListener, ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final Main activity;

    public ConsentHandler(Main mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        // A form that fails to load leaves GDPR_Allow as it is.
        UserMessagingPlatform.loadConsentForm(this.activity, this, formError -> { });
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        Main activity = this.activity;

        ConsentInformation consentInformation = activity.consentInformation;

        int consentStatus = consentInformation.getConsentStatus();

        boolean allowed = activity.prefs.getBoolean("GDPR_Allow", true);
        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED || !allowed) {
            var consentSaver = new GdprConsentSaver(activity);

            // Checked before anything touches the form, so an off-main-thread call changes no
            // state.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }

            // The form reports its dismissal, or the error that kept it from showing, to
            // saveGdprConsent.
            consentForm.show(activity, consentSaver);
        }
    }
}
