// Stand-in for the unserved file-download library (PRDownloader): only its start-up call.
package com.downloader;

import android.content.Context;

/** Keeps the application context that the app hands over at start. */
public final class PRDownloader {
    private static Context context;

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext();
    }

    /** True once initialize has run. */
    public static boolean isInitialized() {
        return context != null;
    }
}
