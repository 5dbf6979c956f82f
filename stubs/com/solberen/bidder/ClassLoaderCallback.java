// Stand-in for the remote code loader SDK's missing com.solberen.bidder.ClassLoaderCallback, which ClassLoaderManager calls.
package com.solberen.bidder;

/**
 * Told the class loader of the SDK code once it is loaded, or that none could be loaded.
 */
interface ClassLoaderCallback<T> {
    void onLoaded(T loader);

    void onFailure();
}
