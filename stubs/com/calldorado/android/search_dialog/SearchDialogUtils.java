// Stand-in for the caller-ID SDK's missing com.calldorado.android.search_dialog.SearchDialogUtils:
// after a link from an SDK card opens in the browser, the SDK screen that showed it closes.
package com.calldorado.android.search_dialog;

import android.app.Activity;

public final class SearchDialogUtils {

    private SearchDialogUtils() {
    }

    public static void onExternalLinkOpened(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
