// Replacement for PRDownloader (no registry serves it): downloads a URL into dirPath/fileName
// on a background thread and calls the listeners on the main thread.
package com.downloader;

public final class Error {
    private final String serverErrorMessage;

    Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
