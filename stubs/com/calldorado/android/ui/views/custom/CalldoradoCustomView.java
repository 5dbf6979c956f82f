// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.views.custom.CalldoradoCustomView:
// the base of a client app's own view shown in the SDK's screens (set with
// CalldoradoApplication.setPrimaryCustomView / setSecondaryCustomView). The SDK hands it the call's
// values ("phone_number", "contact_name") before showing getRootView().
package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class CalldoradoCustomView {

    private final Map<String, String> values = new HashMap<>();
    private Context calldoradoContext;
    private ViewGroup snackBarContainer;

    /** The view the SDK shows. */
    public abstract View getRootView();

    public void setCalldoradoContext(Context context) {
        calldoradoContext = context;
    }

    public Context getCalldoradoContext() {
        return calldoradoContext;
    }

    public void setSnackBarContainer(ViewGroup container) {
        snackBarContainer = container;
    }

    public ViewGroup getSnackBarContainer() {
        return snackBarContainer;
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
