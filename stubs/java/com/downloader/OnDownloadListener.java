// Replacement for PRDownloader (no registry serves it): downloads a URL into dirPath/fileName
// on a background thread and calls the listeners on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
