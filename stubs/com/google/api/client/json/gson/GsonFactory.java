// Stand-in for the Google HTTP Client's com.google.api.client.json.gson.GsonFactory
// (google-http-client-gson): the JSON factory handed to Drive.Builder; the local Drive replacement parses
// no HTTP responses.
package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

public class GsonFactory extends JsonFactory {

    public GsonFactory() {
    }
}
