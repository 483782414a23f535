// Replacement for PRDownloader (no registry serves it): downloads a URL into dirPath/fileName
// on a background thread and calls the listeners on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public final class DownloadRequest {
    private final String url;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    private DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * This stub drops the pause listener, so a pause is never reported, unlike PRDownloader, which
     * calls it when a download is paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * The cancel listener is dropped too, so cancellation is never reported as it is in
     * PRDownloader.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            mainHandler.post(onStartOrResumeListener::onStartOrResume);
        }
        new Thread(() -> {
            File temp = new File(file.getPath() + ".temp");
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                long total = connection.getContentLengthLong(), done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(temp.toPath())) {
                    for (int n; (n = in.read(buffer)) != -1; done += n) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
                // Progress is reported only once, after the file is complete, whereas PRDownloader
                // reports it repeatedly while bytes arrive.
                Progress progress = new Progress(done, total);
                mainHandler.post(() -> {
                    if (onProgressListener != null) {
                        onProgressListener.onProgress(progress);
                    }
                    listener.onDownloadComplete();
                });
            } catch (IOException e) {
                temp.delete();
                mainHandler.post(() -> listener.onError(new Error(e.toString())));
            }
        }, "PRDownloader").start();
        return url.hashCode();
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static final class Builder {
        private final String url;
        private final File file;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, file);
        }
    }
}
