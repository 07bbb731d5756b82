// Stands in for com.google.api.services.drive.model.File of the Google Drive v3 client
// (google-api-services-drive), which is not served here. Only the fields the app uses; the
// local Drive replacement (com.google.api.services.drive.Drive) stores it as JSON.
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Metadata of one Drive file.
 */
public final class File extends GenericJson {
    @Key
    private String id;
    @Key
    private String name;
    @Key
    private List<String> parents;
    @Key
    private DateTime modifiedTime;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public List<String> getParents() {
        return parents;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public File setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }
}
