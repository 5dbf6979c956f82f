// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (facebook-core, not served): no Facebook service
// here; sdkInitialize does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    @Deprecated
    public static void sdkInitialize(Context applicationContext) {
    }
}
