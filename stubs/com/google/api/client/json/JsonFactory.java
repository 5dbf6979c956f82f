// Stand-in for the Google HTTP Client's com.google.api.client.json.JsonFactory (google-http-client): only the
// type that Drive.Builder takes.
package com.google.api.client.json;

public abstract class JsonFactory {
}
