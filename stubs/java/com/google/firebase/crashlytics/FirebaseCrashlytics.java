// Stand-in for the unserved Firebase Crashlytics: the user id is kept in memory, nothing is sent.
package com.google.firebase.crashlytics;

/** Keeps the user id that crash reports would carry. */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public synchronized String getUserId() {
        return userId;
    }
}
