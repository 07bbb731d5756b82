// Stands in for com.google.api.services.drive.model.FileList of the Google Drive v3 client
// (google-api-services-drive), which is not served here. Only the member the app uses.
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * One answer of files().list().
 */
public final class FileList extends GenericJson {
    @Key
    private List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
