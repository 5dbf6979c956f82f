// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.views.custom.CalldoradoCustomView:
// the base of a client app's own view shown in the SDK's screens. The SDK hands it the call's values
// ("phone_number", "contact_name") before showing getRootView(). This app has none
// (CalldoradoApplication.getPrimaryCustomView), so what it is handed is not kept.
package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class CalldoradoCustomView {

    /** The view the SDK shows. */
    public abstract View getRootView();

    public void setCalldoradoContext(Context context) {
    }

    public void setSnackBarContainer(ViewGroup container) {
    }

    public void putValue(String key, String value) {
    }
}
