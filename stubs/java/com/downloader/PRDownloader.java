// Stand-in for the unserved file-download library (PRDownloader): start-up and file downloads over OkHttp.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

/** Keeps the application context that the app hands over at start. */
public final class PRDownloader {
    private static Context context;

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext();
    }

    /** A download of url into the file fileName in the folder dirPath. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** True once initialize has run. */
    public static boolean isInitialized() {
        return context != null;
    }
}
