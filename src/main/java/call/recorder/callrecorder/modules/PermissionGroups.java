/*
 * Holds the runtime permission lists the app requests, grouped by purpose. The phone list and the
 * combined list are each picked once, when the class initializes, from the running API level. From
 * API 26 they also include READ_PHONE_NUMBERS, which exists only from that level. The public
 * arrays are shared instances, so a caller that writes into one changes it for every later reader.
 */
package call.recorder.callrecorder.modules;

import android.Manifest;
import android.os.Build;

/**
 * The permissions define
 */
public class PermissionGroups {

    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS
    };

    private static final String[] phonePermissionsLegacy = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
    };

    private static final String[] phonePermissionsWithNumbers = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS
    };

    /**
     * Each combined list is the storage group followed by the phone group for the same API range.
     */
    private static final String[] allPermissionsLegacy = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String[] allPermissionsWithNumbers = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS
    };

    /**
     * Static fields initialize in textual order, so the private arrays above are already set when
     * these calls run; placing these lines above them would store null.
     */
    public static String[] phonePermissions = choosePhonePermissions();

    public static String[] allPermissions = chooseAllPermissions();

    private static String[] choosePhonePermissions() {
        if (Build.VERSION.SDK_INT >= 26) {
            return phonePermissionsWithNumbers;
        }
        return phonePermissionsLegacy;
    }

    private static String[] chooseAllPermissions() {
        if (Build.VERSION.SDK_INT >= 26) {
            return allPermissionsWithNumbers;
        }
        return allPermissionsLegacy;
    }
}
