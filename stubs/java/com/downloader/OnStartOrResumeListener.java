// Stand-in for the unserved file-download library (PRDownloader): a download event listener.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
