package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Stand-in for the Firebase Performance OkHttp wrapper, which cannot run here: it hands the call
 * to OkHttp without measuring it.
 */
public class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
