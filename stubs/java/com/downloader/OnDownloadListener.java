// Stand-in for the unserved file-download library (PRDownloader): told when a download ends.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
