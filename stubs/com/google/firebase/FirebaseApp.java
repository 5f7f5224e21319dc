// Stand-in for Firebase (com.google.firebase), which has no project or server here.
package com.google.firebase;

import android.content.Context;

/** The default app; it holds nothing. */
public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
