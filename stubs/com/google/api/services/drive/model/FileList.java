// Stand-in for the Drive v3 client's com.google.api.services.drive.model.FileList (google-api-services-drive,
// not served): one page of a files().list() answer.
package com.google.api.services.drive.model;

import java.util.List;

public final class FileList {

    private List<File> files;
    private String nextPageToken;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    /** Null on the last page. */
    public String getNextPageToken() {
        return nextPageToken;
    }

    public FileList setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }
}
