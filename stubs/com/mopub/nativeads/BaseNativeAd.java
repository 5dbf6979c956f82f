// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// a loaded native ad of any network, as a custom event hands it to MoPub.
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener mNativeEventListener;

    public void setNativeEventListener(NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }

    /** The fork's swipe ("mode") flag, set by its custom events; nothing here reads it. */
    public void setSwipe(Boolean swipe) {
    }
}
