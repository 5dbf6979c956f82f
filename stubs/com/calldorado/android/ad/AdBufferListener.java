// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.AdBufferListener: told when an
// ad enters AdLoadingService's buffer.
package com.calldorado.android.ad;

public interface AdBufferListener {
    void onBufferIncoming();
}
