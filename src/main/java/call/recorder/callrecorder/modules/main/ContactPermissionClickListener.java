/*
 * Handles the grant button of the contacts bottom sheet. After it dismisses the sheet, a stored
 * flag picks the path. If contacts were refused for good (flag set by onPermissionsDenied for
 * request 101), it shows the dialog that points to the app settings; otherwise it asks for the
 * contacts permissions, and MainActivity handles the result.
 */
package call.recorder.callrecorder.modules.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.PermissionHelper;

class ContactPermissionClickListener implements View.OnClickListener {
    ContactPermissionClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        int requestCode;
        if (((Boolean) PreferenceStore.getValue(activity.getApplicationContext(), "acr_new_pref", "pref_contact_key", Boolean.valueOf(false))).booleanValue()) {
            MainActivity host = activity;
            PermissionHelper.showPermissionDeniedDialog(host, host.getString(R.string.request_permission_contacts_identify_dialog_denied));
            AnalyticsLogger.logEvent(activity.getApplicationContext(), "launch_setting_page_contact");
        } else {
            // 101 must match the contacts case in MainActivity's onPermissionsGranted and
            // onPermissionsDenied, or the result is dropped.
            requestCode = 101;
            MainActivity host = activity;
            String[] contactsPermissions = PermissionHelper.contactsPermissions;
            PermissionHelper.requestPermissions(host, requestCode, contactsPermissions);
        }

    }

    final MainActivity activity;
    final AlertDialog dialog;
}
