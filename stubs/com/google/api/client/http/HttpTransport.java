// Stand-in for the Google HTTP Client's com.google.api.client.http.HttpTransport (google-http-client): only
// the type that Drive.Builder takes; the local Drive replacement sends nothing over the network.
package com.google.api.client.http;

public abstract class HttpTransport {
}
