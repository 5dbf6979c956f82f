// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.wic.WICController: what the
// caller window asks its host (common.WicHandler) about the call.
package com.calldorado.android.ui.wic;

public interface WICController {
    boolean isAftercallShown();

    boolean isCallEnded();

    /** The client's own quick action was tapped. */
    void onCustomAction();
}
