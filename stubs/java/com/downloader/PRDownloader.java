// Replacement for PRDownloader (no registry serves it): downloads a URL into dirPath/fileName
// on a background thread and calls the listeners on the main thread.
package com.downloader;

public final class PRDownloader {
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
