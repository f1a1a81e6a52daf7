// Stand-in for the unserved Firebase core: the default app that the other Firebase stand-ins share.
package com.google.firebase;

import android.content.Context;

/** The default Firebase app. No project is contacted; it only holds the application context. */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Creates the default app once; later calls return the same one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
