// Stand-in for the remote code loader SDK's missing com.solberen.bidder.MonetHttpRequest, which ClassLoaderManager calls.
package com.solberen.bidder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One GET request of the loader over HttpURLConnection. Settings are collected first; the request
 * is sent when its answer is first read (code, eTag, location, ok, notModified, receive). Network
 * failures are thrown as HttpRequestException.
 */
class MonetHttpRequest {

    /**
     * The client key set kept in the secure store; sent with the request as its X-AM-K headers.
     */
    static class ClientKeyParams {
        final int nork;
        final int iwk;
        final int bmk;

        ClientKeyParams(int nork, int iwk, int bmk) {
            this.nork = nork;
            this.iwk = iwk;
            this.bmk = bmk;
        }
    }

    /**
     * Connection options: when enabled, redirects are not followed, so the loader sees a 302 and
     * its Location itself.
     */
    static class Options {
        private boolean mEnabled;

        Options setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        boolean isEnabled() {
            return mEnabled;
        }
    }

    static class HttpRequestException extends RuntimeException {
        HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final String mUrl;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Options mOptions = new Options();
    private int mReadTimeout;
    private int mConnectTimeout;
    private boolean mUseCaches = true;
    private HttpURLConnection mConnection;
    private Integer mCode;

    private MonetHttpRequest(String url) {
        mUrl = url;
    }

    static MonetHttpRequest get(CharSequence url) {
        return new MonetHttpRequest(url.toString());
    }

    MonetHttpRequest headers(Map<String, String> headers) {
        mHeaders.putAll(headers);
        return this;
    }

    MonetHttpRequest clientKeys(ClientKeyParams params) {
        mHeaders.put("X-AM-K-N", String.valueOf(params.nork));
        mHeaders.put("X-AM-K-I", String.valueOf(params.iwk));
        mHeaders.put("X-AM-K-B", String.valueOf(params.bmk));
        return this;
    }

    MonetHttpRequest readTimeout(int millis) {
        mReadTimeout = millis;
        return this;
    }

    MonetHttpRequest connectTimeout(int millis) {
        mConnectTimeout = millis;
        return this;
    }

    Options options() {
        return mOptions;
    }

    MonetHttpRequest useCaches(boolean useCaches) {
        mUseCaches = useCaches;
        return this;
    }

    MonetHttpRequest ifNoneMatch(String eTag) {
        mHeaders.put("If-None-Match", eTag);
        return this;
    }

    /**
     * Makes the connection with the settings given so far; nothing is sent yet.
     */
    MonetHttpRequest prepare() {
        connection();
        return this;
    }

    private HttpURLConnection connection() {
        if (mConnection == null) {
            try {
                mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return mConnection;
    }

    /**
     * Sends the request once and returns its status code.
     */
    int code() {
        if (mCode == null) {
            HttpURLConnection connection = connection();
            connection.setReadTimeout(mReadTimeout);
            connection.setConnectTimeout(mConnectTimeout);
            connection.setUseCaches(mUseCaches);
            connection.setInstanceFollowRedirects(!mOptions.isEnabled());
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try {
                mCode = connection.getResponseCode();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return mCode;
    }

    boolean ok() {
        return code() == HttpURLConnection.HTTP_OK;
    }

    boolean notModified() {
        return code() == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    String eTag() {
        code();
        return mConnection.getHeaderField("ETag");
    }

    String location() {
        code();
        return mConnection.getHeaderField("Location");
    }

    /**
     * Writes the body of the answer to the file.
     */
    MonetHttpRequest receive(File file) {
        code();
        try {
            InputStream in = mConnection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }
}
