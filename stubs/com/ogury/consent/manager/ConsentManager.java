// Stand-in for Ogury's consent manager (com.ogury.sdk:consent-manager, not served), not rebuilt here:
// asks the user's consent through Ogury's form, which comes from Ogury's server. No server is reached
// here: a request with an asset key fails on the main thread with a network error (one without an
// asset key, with an argument error), and the IAB string stays empty.
package com.ogury.consent.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ogury.consent.manager.util.consent.ConsentException;

public class ConsentManager {

    public enum Answer {
        FULL_APPROVAL,
        PARTIAL_APPROVAL,
        REFUSAL,
        NO_ANSWER
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ConsentManager() {
    }

    public static void ask(Context context, String assetKey, final ConsentListener listener) {
        final ConsentException error = TextUtils.isEmpty(assetKey)
                ? new ConsentException("invalid-argument", "The asset key is missing.")
                : new ConsentException("network-error", "The consent form could not be loaded.");
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public static String getIabString() {
        return "";
    }
}
