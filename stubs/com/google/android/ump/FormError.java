// Stand-in for Google's User Messaging Platform (UMP) consent SDK, which cannot reach its server here.
package com.google.android.ump;

/** Why a consent form failed; the app reads nothing of it. */
public final class FormError {
    public FormError(int errorCode, String message) {
    }
}
