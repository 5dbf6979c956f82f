// Stand-in for the caller-ID SDK's missing com.calldorado.permissions.CalldoradoPermissionHandler:
// holds the context the SDK was started from and takes the result of the SDK's permission and
// opt-in screens (a refusal leaves the opt-in incomplete).
package com.calldorado.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;

public final class CalldoradoPermissionHandler {

    private static Context launchContext;

    private CalldoradoPermissionHandler() {
    }

    public static Context getLaunchContext() {
        return launchContext;
    }

    public static void setLaunchContext(Context context) {
        launchContext = context;
    }

    /** Results of a permission request; an empty request means the user left the opt-in. */
    public static void handlePermissionResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            DebugLog.log("CalldoradoPermissionHandler", permissions[i] + " granted = "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        if (launchContext != null) {
            ClientConfig config = CalldoradoApplication.getInstance(launchContext).getClientConfig();
            config.setOptInLoadingState(false);
            if (permissions.length == 0) {
                DebugLog.log("CalldoradoPermissionHandler", "opt-in left by the user");
            }
        }
    }
}
