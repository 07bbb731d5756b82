// Stands in for com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
// (google-api-client), which is not served here.
package com.google.api.client.googleapis.media;

import java.io.IOException;

/**
 * Told each time a download moves on.
 */
public interface MediaHttpDownloaderProgressListener {
    void progressChanged(MediaHttpDownloader downloader) throws IOException;
}
