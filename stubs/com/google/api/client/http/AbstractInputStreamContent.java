// Stand-in for the Google HTTP Client's com.google.api.client.http.AbstractInputStreamContent
// (google-http-client): media content of an upload (its type and bytes).
package com.google.api.client.http;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractInputStreamContent {

    private final String type;

    public AbstractInputStreamContent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public abstract InputStream getInputStream() throws IOException;
}
