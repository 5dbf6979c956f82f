/*
 * Wraps Android runtime permission requests, checks and results. Requests go out through
 * requestPermissions; the system's answer comes back to the caller's result handler, which passes
 * the arrays to dispatchPermissionResult to split them and notify listeners.
 * somePermissionPermanentlyDenied and openAppSettings cover the case where the user can only grant
 * from the system settings screen. Below API 23, requests do nothing and hasPermissions reports
 * every permission as held.
 */
package call.recorder.callrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper2 {

    /**
     * Listeners passed to dispatchPermissionResult are notified only if they implement this
     * interface.
     */
    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e("PermissionHelper", "Should never be requesting permissions on API < 23!");
            return;
        }

        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void requestPermissions(
            Fragment fragment, int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e("PermissionHelper", "Should never be requesting permissions on API < 23!");
            return;
        }
        fragment.requestPermissions(perms, requestCode);
    }


    /**
     * Splits results by index, so grantResults must be at least as long as permissions. For
     * example, [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] gives granted [CAMERA] and denied
     * [RECORD_AUDIO].
     */
    public static void dispatchPermissionResult(
            int requestCode, String[] permissions, int[] grantResults, Object... listeners) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Each callback listener gets onPermissionsGranted before onPermissionsDenied, neither
        // call is made with an empty list, and listeners of other types are skipped.
        for (Object object : listeners) {
            if (!granted.isEmpty() && object instanceof PermissionCallback) {
                ((PermissionCallback) object).onPermissionsGranted(requestCode, granted);
            }

            if (!denied.isEmpty() && object instanceof PermissionCallback) {
                ((PermissionCallback) object).onPermissionsDenied(requestCode, denied);
            }
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return hasPermissions(context, Arrays.asList(perms));
    }

    /**
     * Stops at the first permission that fails; an empty list returns true.
     */
    public static boolean hasPermissions(Context context, List<String> perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String perm : perms) {
            String op = AppOpsManagerCompat.permissionToOp(perm);
            // A permission with no matching app op is neither noted nor checked, so it never makes
            // the result false.
            if(!TextUtils.isEmpty(op)){
                // The op is noted as a proxy for the fixed package name; an errored mode fails at
                // once, otherwise the ordinary permission grant is also required.
                int mode = AppOpsManagerCompat.noteProxyOp(context, op, "call.recorder.automatic.acr");
                if(mode == AppOpsManagerCompat.MODE_ERRORED){

                    return false;
                } else {
                    int result = ContextCompat.checkSelfPermission(context, perm);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Meant for use after a denial: any permission for which no rationale should be shown makes
     * the result true, while an empty list gives false.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (perms.size() == 0) {
            return false;
        }
        for (String perm : perms) {
            if (!activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the Activity version, asking the fragment about each rationale.
     */
    public static boolean somePermissionPermanentlyDenied(Fragment fragment, List<String> perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (perms.size() == 0) {
            return false;
        }
        for (String perm : perms) {
            if (!fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system details screen for the fixed package with request code 1011, so the return
     * arrives in the activity's onActivityResult under that code. True means only that starting it
     * did not throw.
     */
    public static boolean openAppSettings(Activity activity) {

        boolean openResult = false;

        try {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", "call.recorder.automatic.acr", null));
            safedk_Activity_startActivityForResult(activity, intent, 1011);

            openResult = true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return openResult;
    }



    /**
     * Logs the call, returns without starting anything on a null intent, then forwards to
     * startActivityForResult.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }
}
