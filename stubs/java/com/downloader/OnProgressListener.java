// Stand-in for the unserved file-download library (PRDownloader): told how much has arrived.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
