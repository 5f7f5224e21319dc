package com.google.firebase.crashlytics;

import reporting.ErrorReporter;

/**
 * Stand-in for Firebase Crashlytics, which cannot run here. Each recorded exception is handed to
 * the crash-reporter stand-in, reporting.ErrorReporter.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        ErrorReporter.getInstance().recordException(throwable);
    }
}
