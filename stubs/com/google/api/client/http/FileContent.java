// Stand-in for the Google HTTP Client's com.google.api.client.http.FileContent (google-http-client): upload
// content read from a local file.
package com.google.api.client.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileContent extends AbstractInputStreamContent {

    private final File file;

    public FileContent(String type, File file) {
        super(type);
        if (file == null) {
            throw new NullPointerException("file");
        }
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
