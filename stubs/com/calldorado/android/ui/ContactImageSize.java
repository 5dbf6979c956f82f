// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.ContactImageSize: the pixel
// size contact photos are loaded at (72 dp, the largest caller image).
package com.calldorado.android.ui;

import android.content.Context;

import com.calldorado.util.DisplayUtils;

public final class ContactImageSize {

    private ContactImageSize() {
    }

    public static int getSize(Context context) {
        return DisplayUtils.dpToPx(72, context);
    }
}
