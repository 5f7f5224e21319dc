package earthquake.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import java.util.Objects;

import consent.ConsentError;
import consent.ConsentFormHost;
import consent.ConsentState;
import consent.ConsentWebView;
import consent.FormLifecycleCallbacks;
import consent.LoaderTask;
import consent.MainThread;
import formevents.FormEventListener;
import formload.FormLoadListener;
import me.belmenix.earthquaketracker.Main;

/**
 * When the consent form loads, it is shown only if the stored status is 2 or "GDPR_Allow" is
 * false. Otherwise nothing happens.
 */
public final class ConsentHandler implements FormLoadListener, FormEventListener {
    public final Main activity;

    public ConsentHandler(Main mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onFormLoaded(ConsentFormHost consentForm) {
        Main activity = this.activity;

        ConsentState configHolder = activity.configHolder;
        boolean finished = false;

        // initialized is read under the state's lock. Until it is set, the status counts as 0 and
        // the stored value is not read.
        synchronized (configHolder.lock) {
            if (configHolder.initialized) {
                finished = true;
            }
        }

        int consentStatus;
        if (!finished) {
            consentStatus = 0;
        } else {
            consentStatus = configHolder.storage.preferences.getInt("consent_status", 0);
        }

        boolean allowed = activity.prefs.getBoolean("GDPR_Allow", true);
        if (consentStatus == 2 || !allowed) {
            var errorCallback = new GdprConsentSaver(activity);
            Handler uiHandler = MainThread.handler;

            // Checked before anything touches the form, so an off-main-thread call changes no
            // state.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }

            String errorMsg;

            // shown flips from false to true only once. A later call reports error 3 and falls
            // back to saveGdprConsent instead of showing.
            if (!consentForm.shown.compareAndSet(false, true)) {
                errorMsg = consentForm.privacyOptions ? "Privacy options form is being loading. Please try again later." : "ConsentForm#show can only be invoked once.";
                ConsentError error = new ConsentError(errorMsg, 3);

                error.report();
                errorCallback.saveGdprConsent();
            } else {
                ConsentWebView messageForm = consentForm.webView;
                android.support.v4.media.b_2 formWrapper = messageForm.loader;

                Objects.requireNonNull(formWrapper);

                // The loader is posted on the web view's handler before the dialog is built.
                LoaderTask loadTask = new LoaderTask(formWrapper, 0);

                messageForm.handler.post(loadTask);
                FormLifecycleCallbacks lifecycleCallback = new FormLifecycleCallbacks(consentForm, activity);

                consentForm.application.registerActivityLifecycleCallbacks(lifecycleCallback);
                consentForm.lifecycleCallbacks.set(lifecycleCallback);
                consentForm.activityHolder.activity = activity;

                int theme = android.R.style.Theme_Translucent_NoTitleBar;
                Dialog dialog = new Dialog(activity, theme);

                dialog.setContentView(consentForm.webView);
                // Not cancelable, so the back key cannot dismiss the form.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                String nullWindowMsg;

                // A null window reports error 3 and falls back to saveGdprConsent. The lifecycle
                // callbacks registered above stay registered.
                if (window == null) {
                    nullWindowMsg = "Activity with null windows is passed in.";
                    ConsentError error = new ConsentError(nullWindowMsg, 3);

                    error.report();
                    errorCallback.saveGdprConsent();
                } else {
                    // -1 is MATCH_PARENT in both directions, and colour 0 makes the background
                    // fully transparent.
                    window.setLayout(-1, -1);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setFlags(16777216, 16777216);
                    // The dismiss handler is set before show(). "UMP_messagePresented" is sent
                    // only after the dialog is stored on the form.
                    consentForm.dismissListener.set(errorCallback);
                    dialog.show();
                    consentForm.dialog = dialog;
                    consentForm.webView.sendEvent("UMP_messagePresented", "");
                }
            }

        }
    }
}
