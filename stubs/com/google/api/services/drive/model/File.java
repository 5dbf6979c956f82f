// Stand-in for the Drive v3 client's com.google.api.services.drive.model.File (google-api-services-drive,
// not served): a file's metadata, with the real getter and setter names.
package com.google.api.services.drive.model;

import com.google.api.client.util.DateTime;

import java.util.List;

public final class File {

    private String id;
    private String name;
    private String mimeType;
    private List<String> parents;
    private Long size;
    private DateTime createdTime;
    private DateTime modifiedTime;
    private Boolean trashed;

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

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public List<String> getParents() {
        return parents;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }

    /** Bytes of content; null for a folder. */
    public Long getSize() {
        return size;
    }

    public File setSize(Long size) {
        this.size = size;
        return this;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }

    public File setCreatedTime(DateTime createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public File setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }

    public Boolean getTrashed() {
        return trashed;
    }

    public File setTrashed(Boolean trashed) {
        this.trashed = trashed;
        return this;
    }

    @Override
    public String toString() {
        return "File{id=" + id + ", name=" + name + ", mimeType=" + mimeType + ", parents=" + parents
                + ", size=" + size + "}";
    }
}
