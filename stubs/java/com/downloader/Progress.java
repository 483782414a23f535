// Replacement for PRDownloader (no registry serves it): downloads a URL into dirPath/fileName
// on a background thread and calls the listeners on the main thread.
package com.downloader;

public final class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
