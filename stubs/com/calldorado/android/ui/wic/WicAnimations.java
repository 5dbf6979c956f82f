// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.wic.WicAnimations: the caller
// window's fade-in (views are set transparent before it).
package com.calldorado.android.ui.wic;

import android.view.View;

public final class WicAnimations {

    public static final long DURATION = 300;

    private WicAnimations() {
    }

    public static void animateIn(View view) {
        if (view != null) {
            view.animate().alpha(1f).setDuration(DURATION).start();
        }
    }
}
