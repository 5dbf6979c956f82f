// Replacement for the Drive v3 client's com.google.api.services.drive.Drive (google-api-services-drive, not
// served; the Drive service can't be had here): the same builder and request classes for the calls the app
// makes, doing the work on a local folder (LocalDriveStore) instead of the service. The folder is the system
// property acr.drive.dir, by default the "drive" folder in the files dir of the credential's Context.
package com.google.api.services.drive;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.OutputStream;

public class Drive {

    private final LocalDriveStore store;

    Drive(Builder builder) {
        String dir = System.getProperty("acr.drive.dir");
        java.io.File root;
        if (dir != null && !dir.isEmpty()) {
            root = new java.io.File(dir);
        } else if (builder.initializer instanceof GoogleAccountCredential
                && ((GoogleAccountCredential) builder.initializer).getContext() != null) {
            Context context = ((GoogleAccountCredential) builder.initializer).getContext();
            root = new java.io.File(context.getFilesDir(), "drive");
        } else {
            throw new IllegalStateException("No Drive folder: set acr.drive.dir or pass a GoogleAccountCredential");
        }
        this.store = new LocalDriveStore(root);
    }

    public Files files() {
        return new Files();
    }

    public static final class Builder {
        final HttpTransport transport;
        final JsonFactory jsonFactory;
        final HttpRequestInitializer initializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.initializer = httpRequestInitializer;
        }

        public Drive build() {
            return new Drive(this);
        }
    }

    public class Files {

        public List list() {
            return new List();
        }

        public Create create(File content) {
            return new Create(content, null);
        }

        public Create create(File content, AbstractInputStreamContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        /**
         * Lists files matching q: terms joined by "and", each one of name = / != 'x', mimeType = / != 'x',
         * 'id' in parents, trashed = true / false. Pages of 100, oldest first.
         */
        public class List {
            private String q;
            private String spaces;
            private String fields;
            private String pageToken;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            /** Only the "drive" space is kept here, so every file is in it. */
            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            /** The answer always holds the whole metadata, whatever fields are asked for. */
            public List setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            public FileList execute() throws IOException {
                return store.list(q, pageToken, 100);
            }
        }

        /** Makes a folder or a file; a file's bytes are copied from the media content. */
        public class Create {
            private final File content;
            private final AbstractInputStreamContent mediaContent;
            private String fields;

            Create(File content, AbstractInputStreamContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            /** The answer always holds the whole metadata, whatever fields are asked for. */
            public Create setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public File execute() throws IOException {
                return store.create(content, mediaContent);
            }
        }

        public class Get {
            private final String fileId;
            private String fields;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public Get setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public File execute() throws IOException {
                return store.get(fileId);
            }

            /** Writes the file's bytes to the stream; a folder has none and fails. */
            public void executeMediaAndDownloadTo(OutputStream outputStream) throws IOException {
                store.download(fileId, outputStream);
            }
        }

        /** Deletes for good (no trash); a folder goes with everything in it. */
        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                store.delete(fileId);
                return null;
            }
        }
    }
}
