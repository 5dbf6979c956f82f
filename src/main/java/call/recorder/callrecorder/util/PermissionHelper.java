/*
 * Holds permission lists for the app's features and wraps the Android runtime-permission flow:
 * requesting, sorting results into granted and denied lists for callbacks, checking grants and
 * spotting permissions with no rationale to show. hasAllRequiredPermissions and
 * hasContactsPermissions combine a runtime grant check with an app-ops check, though the app-ops
 * part cannot change the result. The class also builds the dialogs that send a user to app
 * settings and a full-width bottom dialog.
 */
package call.recorder.callrecorder.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import call.recorder.automatic.acr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    /**
     * The permission set used below Android O.
     */
    private static String[] legacyPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE};

    /**
     * Adds READ_PHONE_NUMBERS to the legacy set for Android O and later.
     */
    private static String[] modernPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_NUMBERS,
    };

    /**
     * Chosen once when the class loads, from the running SDK level.
     */
    public static String[] requiredPermissions = selectRequiredPermissions();

    /**
     * Same entries as the legacy list.
     */
    public static String[] corePermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE};

    /**
     * GET_ACCOUNTS and READ_CONTACTS both map to the read_contacts app op in toAppOpName.
     */
    public static String[] contactsPermissions = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    public static String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };

    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] selectRequiredPermissions() {
        // Android O is API 26; older devices get the five-entry list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return modernPermissions;
        }
        return legacyPermissions;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Below API 23 nothing is requested; the call only writes an error log.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e("PermissionHelper", "Should never be requesting permissions on API < 23!");
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Handle the result of a permission request and report granted and denied
     * permissions to the listeners.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions,
                                                int[] grantResults, Object... listeners) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        String permission;

        // grantResults is read by the same index, so it must be at least as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }

        // E.g. permissions [A, B] with results [GRANTED, DENIED] give each callback
        // onPermissionsGranted([A]) then onPermissionsDenied([B]); objects that are not callbacks
        // are skipped.
        for (Object object : listeners) {
            // Report granted permissions, if any.
            if (!granted.isEmpty() && object instanceof PermissionResultCallback) {
                ((PermissionResultCallback) object).onPermissionsGranted(requestCode, granted);
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty() && object instanceof PermissionResultCallback) {
                ((PermissionResultCallback) object).onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * Check given permissions for permissions list.
     * @param context context
     * @return Any permission not granted will cause the method to return false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return hasPermissions(context, Arrays.asList(permissions));
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        // Below API 23 permissions are granted at install time, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first permission not granted; an empty list yields true.
        for (String perm : permissions) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true as soon as one permission has no rationale to show; callers should pass
     * permissions that were just denied, since the rationale is also false before a permission has
     * ever been requested.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // An empty list reports nothing permanently denied.
        if (permissions.size() == 0) {
            return false;
        }

        for (String perm : permissions) {
            boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(perm);
            if (!shouldShowRationale) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if all required permissions are granted.
     * @param context context
     * @return boolean to indicate all required permissions are granted
     */
    public static boolean hasAllRequiredPermissions(Context context) {
        // The result is decided by the runtime check alone, because checkAppOpsSafely returns true
        // in every case.
        return checkPermissions(context, requiredPermissions) &&
                checkAppOpsSafely(context, requiredPermissions);
    }

    public static boolean hasContactsPermissions(Context context) {
        // Same combination as above, applied to the contacts list.
        return checkPermissions(context, contactsPermissions) &&
                checkAppOpsSafely(context, contactsPermissions);
    }

    /**
     * Checks provided permissions are granted or not.
     * @param context context
     * @param permissions the permissions needed to check
     * @return boolean to indicate all permissions are granted
     */
    private static boolean checkPermissions(Context context, String... permissions) {
        return PermissionHelper.hasPermissions(context, permissions);
    }

    /**
     * Runs the app ops check for provided permissions if the app ops are available.
     * The result of the check is not used.
     * @param context context
     * @param permissions permissions to check
     * @return always true
     */
    private static boolean checkAppOpsSafely(Context context, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return true;
            }
            // The return value is dropped; only exceptions escaping from here would be logged.
            PermissionHelper.checkAppOps(context, permissions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns false at the first mapped permission whose op mode is not MODE_ALLOWED; unmapped
     * permissions are skipped, and any exception falls through to true.
     */
    public static boolean checkAppOps(Context context, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return true;
            }

            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String appOpsPermission;
            for (String permission : permissions) {
                appOpsPermission = toAppOpName(permission);
                if (!TextUtils.isEmpty(appOpsPermission)) {
                    // Outside an incoming IPC call getCallingUid returns this process's uid;
                    // checkOp throws a SecurityException if that uid does not own the given
                    // package, and the catch then reports true.
                    int ret = appOps.checkOp(appOpsPermission, Binder.getCallingUid(), "call.recorder.automatic.acr");
                    if (ret != AppOpsManager.MODE_ALLOWED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Maps a manifest permission to its app-op name; unlisted permissions such as
     * READ_PHONE_NUMBERS return an empty string, which checkAppOps skips.
     */
    public static String toAppOpName(String permission) {
        switch(permission) {
            case Manifest.permission.READ_SMS:
                return "android:read_sms";
            case Manifest.permission.READ_CALL_LOG:
                return "android:read_call_log";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "android:fine_location";
            case Manifest.permission.RECEIVE_WAP_PUSH:
                return "android:receive_wap_push";
            case Manifest.permission.RECEIVE_MMS:
                return "android:receive_mms";
            case Manifest.permission.RECEIVE_SMS:
                return "android:receive_sms";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "android:read_external_storage";
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "android:coarse_location";
            case Manifest.permission.READ_PHONE_STATE:
                return "android:read_phone_state";
            case Manifest.permission.SEND_SMS:
                return "android:send_sms";
            case Manifest.permission.CALL_PHONE:
                return "android:call_phone";
            case Manifest.permission.WRITE_CONTACTS:
                return "android:write_contacts";
            case Manifest.permission.WRITE_CALL_LOG:
                return "android:write_call_log";
            case Manifest.permission.GET_ACCOUNTS:
            // GET_ACCOUNTS falls through to the same op as READ_CONTACTS.
            case Manifest.permission.READ_CONTACTS:
                return "android:read_contacts";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "android:write_external_storage";
            case Manifest.permission.RECORD_AUDIO:
                return "android:record_audio";
            default:
                return "";
        }
    }

    public static void showPermissionDeniedDialog(final Activity activity, String themeName) {
        // themeName is shown as the message text, not used as a style.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(themeName)
                .setPositiveButton(R.string.permission_gosetting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Exceptions from opening settings are caught and logged so the click
                            // cannot crash the activity.
                            PermissionHelper2.openAppSettings(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.permission_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Touching outside does not close it; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns the dialog unshown; the caller decides when to show it.
     */
    public static AlertDialog createBottomSheetDialog(Activity activity, View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog)
                .setView(contentView);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            // Clearing the decor padding together with MATCH_PARENT width lets the dialog span the
            // full screen width at the bottom.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            //动画
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Extends the platform result callback so one object can receive both the raw result and the
     * split lists from dispatchPermissionResult.
     */
    public interface PermissionResultCallback extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }
}
