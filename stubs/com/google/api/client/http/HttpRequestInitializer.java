// Stand-in for the Google HTTP Client's com.google.api.client.http.HttpRequestInitializer
// (google-http-client): only the type that Drive.Builder takes (GoogleAccountCredential is one); the local
// Drive replacement builds no HTTP requests.
package com.google.api.client.http;

public interface HttpRequestInitializer {
}
