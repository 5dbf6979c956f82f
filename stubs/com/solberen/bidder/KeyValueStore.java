// Stand-in for the remote code loader SDK's missing com.solberen.bidder.KeyValueStore, which ClassLoaderManager calls.
package com.solberen.bidder;

/**
 * String settings kept between runs (the loader's eTag, file hashes and bucket, and the client
 * keys).
 */
interface KeyValueStore {
    String getString(String key, String defaultValue);

    void putString(String key, String value);
}
