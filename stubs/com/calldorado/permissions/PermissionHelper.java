// Stand-in for the caller-ID SDK's missing com.calldorado.permissions.PermissionHelper (also called
// as com.calldorado.util.PermissionChecker): whether the app holds a permission.
package com.calldorado.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
