// Stands in for com.google.api.client.googleapis.media.MediaHttpDownloader (google-api-client),
// which is not served here. It copies a file's content out of the local Drive replacement
// (com.google.api.services.drive.Drive) in chunks and reports the progress after each one.
package com.google.api.client.googleapis.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a file's content, reporting progress to its listener.
 */
public final class MediaHttpDownloader {
    private static final int CHUNK_SIZE = 64 * 1024;

    public enum DownloadState {
        NOT_STARTED,
        MEDIA_IN_PROGRESS,
        MEDIA_COMPLETE
    }

    private MediaHttpDownloaderProgressListener progressListener;
    private DownloadState downloadState = DownloadState.NOT_STARTED;
    private long bytesDownloaded;
    private long mediaContentLength;

    public MediaHttpDownloader setProgressListener(MediaHttpDownloaderProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * The part downloaded, from 0 to 1 (0 while the length is not known or is zero).
     */
    public double getProgress() {
        return mediaContentLength == 0 ? 0 : (double) bytesDownloaded / mediaContentLength;
    }

    /**
     * Copies the stored content to out; the stream is left open. The listener hears
     * MEDIA_IN_PROGRESS after each chunk and MEDIA_COMPLETE once everything was written.
     */
    public void download(java.io.File content, OutputStream out) throws IOException {
        mediaContentLength = content.length();
        bytesDownloaded = 0;
        try (InputStream in = new FileInputStream(content)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                bytesDownloaded += read;
                if (bytesDownloaded < mediaContentLength)
                    updateState(DownloadState.MEDIA_IN_PROGRESS);
            }
        }
        out.flush();
        updateState(DownloadState.MEDIA_COMPLETE);
    }

    private void updateState(DownloadState state) throws IOException {
        downloadState = state;
        if (progressListener != null)
            progressListener.progressChanged(this);
    }
}
