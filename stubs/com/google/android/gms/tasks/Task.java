// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), not served here.
package com.google.android.gms.tasks;

import android.app.Activity;

/** The result of an operation; here every task is already complete when it is returned. */
public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** Calls the listener on the main thread, after the current work there. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
