// Stand-in for the Facebook core SDK: the registry serves it, but its start-up fetches app settings
// over the network and it throws until started, so the app's start-up settings are only recorded.
package com.facebook;

/** The SDK switches the splash screen sets. Nothing is logged or sent. */
public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static synchronized void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static synchronized boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static synchronized boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static synchronized void fullyInitialize() {
        fullyInitialized = true;
    }

    public static synchronized boolean isFullyInitialized() {
        return fullyInitialized;
    }
}
