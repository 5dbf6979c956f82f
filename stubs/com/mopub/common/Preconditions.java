// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// argument checks; the NoThrow forms log and return false instead of throwing.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object reference) {
        checkNotNull(reference, "Object can not be null.");
    }

    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    public static final class NoThrow {
        private NoThrow() {
        }

        public static boolean checkNotNull(Object reference, String errorMessage) {
            if (reference == null) {
                MoPubLog.e(errorMessage);
                return false;
            }
            return true;
        }
    }
}
