// Stand-in for Google's User Messaging Platform (UMP) consent SDK, which cannot reach its server here.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent status kept on the device, and a plain form: one non-cancelable dialog whose
 * answer, either way, makes the status "obtained" (as a filled-in form does), then tells the
 * dismiss listener. A form shows only once.
 */
final class StandInConsent implements ConsentInformation, ConsentForm {
    static final String PREFS = "ump_consent_stand_in";
    static final String KEY = "consent_status";

    private final SharedPreferences preferences;
    private boolean shown;

    StandInConsent(Context context) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            preferences.edit().putInt(KEY, ConsentStatus.NOT_REQUIRED).apply();
        }
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    @Override
    public int getConsentStatus() {
        return preferences.getInt(KEY, ConsentStatus.UNKNOWN);
    }

    @Override
    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        if (shown) {
            dismissedListener.onConsentFormDismissed(new FormError(3, "ConsentForm#show can only be invoked once."));
            return;
        }
        shown = true;
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Do you agree that this app shows ads and may use data for them?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(dismissedListener))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(dismissedListener))
                .show();
    }

    private void answer(OnConsentFormDismissedListener dismissedListener) {
        preferences.edit().putInt(KEY, ConsentStatus.OBTAINED).apply();
        dismissedListener.onConsentFormDismissed(null);
    }
}
