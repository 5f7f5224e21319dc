// Stand-in for Google's User Messaging Platform (UMP) consent SDK, which cannot reach its server here.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the consent stand-in. The consent status is kept on the device, in the
 * preferences file {@link StandInConsent#PREFS} under "consent_status" (0 unknown, 1 not required,
 * 2 required, 3 obtained). No server says whether consent is required: an update turns "unknown"
 * into "not required", and a test that wants the form writes 2 there before the app starts.
 */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StandInConsent(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        StandInConsent consent = new StandInConsent(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(consent));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
