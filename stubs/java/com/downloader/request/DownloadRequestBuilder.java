// Stand-in for the unserved file-download library (PRDownloader): collects a download's settings.
package com.downloader.request;

/**
 * No headers, timeouts or tags, unlike PRDownloader's builder.
 */
public class DownloadRequestBuilder {
    final String url;
    final String dirPath;
    final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
