// Stand-in for the Google HTTP Client's com.google.api.client.http.javanet.NetHttpTransport
// (google-http-client): the transport AndroidHttp.newCompatibleTransport() gives; unused by the local Drive
// replacement.
package com.google.api.client.http.javanet;

import com.google.api.client.http.HttpTransport;

public final class NetHttpTransport extends HttpTransport {

    public NetHttpTransport() {
    }
}
