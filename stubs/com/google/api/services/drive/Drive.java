// Stands in for com.google.api.services.drive.Drive, the Google Drive v3 client
// (google-api-services-drive), which is not served here, and the Drive service, which can't be
// reached. This replacement keeps the files on this machine, one folder per Google account:
//   <root>/<account name>/<id>       the file's content
//   <root>/<account name>/<id>.json  its metadata (model File as JSON, written by the JsonFactory)
// <root> is the folder named by the system property "drive.local.dir" or, when that is not set,
// the folder "drive" in the app's files dir (Context.getFilesDir()). Files whose parents hold
// "appDataFolder" are in the space "appDataFolder", the others in "drive". Only the members the
// app calls: create, update, list, get with their setFields / setSpaces, execute and the media
// download.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * A Drive service over a local folder.
 */
public class Drive {
    /** System property naming the folder that holds one folder per account. */
    public static final String LOCAL_DIR_PROPERTY = "drive.local.dir";
    private static final String APP_DATA_FOLDER = "appDataFolder";
    /** What the service answers when no fields are asked for. */
    private static final String DEFAULT_FIELDS = "id,name";

    private final JsonFactory jsonFactory;
    private final GoogleAccountCredential credential;

    private Drive(Builder builder) {
        jsonFactory = builder.jsonFactory;
        credential = builder.credential;
    }

    public Files files() {
        return new Files();
    }

    /**
     * The folder of the selected account, made when missing.
     */
    private java.io.File accountFolder() throws IOException {
        String accountName = credential.getSelectedAccountName();
        if (accountName == null)
            throw new IOException("No account selected");
        String root = System.getProperty(LOCAL_DIR_PROPERTY);
        java.io.File folder = new java.io.File(root != null ? new java.io.File(root)
                : new java.io.File(credential.getContext().getFilesDir(), "drive"), accountName);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("Unable to create " + folder);
        return folder;
    }

    private File readMetadata(String fileId) throws IOException {
        java.io.File metadata = new java.io.File(accountFolder(), fileId + ".json");
        if (!metadata.isFile())
            throw new FileNotFoundException("File not found: " + fileId);
        try (InputStream in = new FileInputStream(metadata)) {
            return jsonFactory.fromInputStream(in, StandardCharsets.UTF_8, File.class);
        }
    }

    private void write(File metadata, AbstractInputStreamContent mediaContent) throws IOException {
        java.io.File folder = accountFolder();
        try (OutputStream out = new FileOutputStream(new java.io.File(folder, metadata.getId()))) {
            mediaContent.writeTo(out);
        }
        try (OutputStream out = new FileOutputStream(new java.io.File(folder, metadata.getId() + ".json"))) {
            out.write(jsonFactory.toByteArray(metadata));
        }
    }

    /**
     * A copy of the metadata holding only the comma-separated fields asked for.
     */
    private static File selectFields(File metadata, String fields) {
        File selected = new File();
        for (String field : (fields == null ? DEFAULT_FIELDS : fields).split(",")) {
            Object value = metadata.get(field.trim());
            if (value != null)
                selected.set(field.trim(), value);
        }
        return selected;
    }

    public static final class Builder {
        private final JsonFactory jsonFactory;
        private final GoogleAccountCredential credential;

        /**
         * The transport is not used: nothing goes over the network.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }

        /**
         * No request goes out, so the name is not sent anywhere.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(this);
        }
    }

    /**
     * A request, carried out by execute().
     */
    public abstract static class DriveRequest<T> {
        String fields;

        public DriveRequest<T> setFields(String fields) {
            this.fields = fields;
            return this;
        }

        public abstract T execute() throws IOException;
    }

    public class Files {

        public Create create(File content, AbstractInputStreamContent mediaContent) throws IOException {
            return new Create(content, mediaContent);
        }

        public Update update(String fileId, File content, AbstractInputStreamContent mediaContent) throws IOException {
            return new Update(fileId, content, mediaContent);
        }

        public List list() throws IOException {
            return new List();
        }

        public Get get(String fileId) throws IOException {
            return new Get(fileId);
        }

        /**
         * Stores a new file; without a modified time it gets the present one.
         */
        public class Create extends DriveRequest<File> {
            private final File content;
            private final AbstractInputStreamContent mediaContent;

            Create(File content, AbstractInputStreamContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            @Override
            public File execute() throws IOException {
                File metadata = new File()
                        .setId(UUID.randomUUID().toString().replace("-", ""))
                        .setName(content.getName())
                        .setParents(content.getParents())
                        .setModifiedTime(content.getModifiedTime() != null ?
                                content.getModifiedTime() : new DateTime(System.currentTimeMillis()));
                write(metadata, mediaContent);
                return selectFields(metadata, fields);
            }
        }

        /**
         * Replaces a stored file's content, and its name when one is given; its modified time
         * becomes the given one or the present one. The parents stay.
         */
        public class Update extends DriveRequest<File> {
            private final String fileId;
            private final File content;
            private final AbstractInputStreamContent mediaContent;

            Update(String fileId, File content, AbstractInputStreamContent mediaContent) {
                this.fileId = fileId;
                this.content = content;
                this.mediaContent = mediaContent;
            }

            @Override
            public File execute() throws IOException {
                File metadata = readMetadata(fileId);
                if (content.getName() != null)
                    metadata.setName(content.getName());
                metadata.setModifiedTime(content.getModifiedTime() != null ?
                        content.getModifiedTime() : new DateTime(System.currentTimeMillis()));
                write(metadata, mediaContent);
                return selectFields(metadata, fields);
            }
        }

        /**
         * The files of the asked spaces ("drive" unless set), newest modified first. The fields
         * of each file are those inside "files(...)".
         */
        public class List extends DriveRequest<FileList> {
            private String spaces = "drive";

            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            @Override
            public FileList execute() throws IOException {
                java.util.List<String> spaceList = Arrays.asList(spaces.split("\\s*,\\s*"));
                java.util.List<File> files = new ArrayList<>();
                java.io.File[] stored = accountFolder().listFiles((dir, name) -> name.endsWith(".json"));
                if (stored != null) {
                    for (java.io.File json : stored) {
                        File metadata = readMetadata(json.getName().substring(0, json.getName().length() - 5));
                        boolean inAppData = metadata.getParents() != null
                                && metadata.getParents().contains(APP_DATA_FOLDER);
                        if (spaceList.contains(inAppData ? APP_DATA_FOLDER : "drive"))
                            files.add(metadata);
                    }
                }
                files.sort((a, b) -> Long.compare(b.getModifiedTime().getValue(), a.getModifiedTime().getValue()));

                String fileFields = null;
                int start = fields == null ? -1 : fields.indexOf("files(");
                if (start >= 0)
                    fileFields = fields.substring(start + 6, fields.indexOf(')', start));
                java.util.List<File> selected = new ArrayList<>();
                for (File file : files)
                    selected.add(selectFields(file, fileFields));
                return new FileList().setFiles(selected);
            }
        }

        /**
         * A stored file's metadata (execute) or content (executeMediaAndDownloadTo).
         */
        public class Get extends DriveRequest<File> {
            private final String fileId;
            private final MediaHttpDownloader downloader = new MediaHttpDownloader();

            Get(String fileId) {
                this.fileId = fileId;
            }

            public MediaHttpDownloader getMediaHttpDownloader() {
                return downloader;
            }

            @Override
            public File execute() throws IOException {
                return selectFields(readMetadata(fileId), fields);
            }

            /**
             * Writes the content to out through the downloader, which reports the progress.
             */
            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                readMetadata(fileId);
                downloader.download(new java.io.File(accountFolder(), fileId), out);
            }
        }
    }
}
