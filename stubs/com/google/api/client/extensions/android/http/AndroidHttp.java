// Stand-in for the Google API Client's com.google.api.client.extensions.android.http.AndroidHttp
// (google-http-client-android): gives the transport handed to Drive.Builder.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

public class AndroidHttp {

    private AndroidHttp() {
    }

    public static HttpTransport newCompatibleTransport() {
        return new NetHttpTransport();
    }
}
