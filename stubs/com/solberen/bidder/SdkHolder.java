// Stand-in for the remote code loader SDK's missing com.solberen.bidder.SdkHolder, which ClassLoaderManager calls.
package com.solberen.bidder;

import android.content.Context;

/**
 * The running SDK's context, set by the SDK when it starts; getInstance is null before.
 */
class SdkHolder {
    private static volatile SdkHolder sInstance;

    final Context context;

    SdkHolder(Context context) {
        this.context = context.getApplicationContext();
        sInstance = this;
    }

    static SdkHolder getInstance() {
        return sInstance;
    }
}
