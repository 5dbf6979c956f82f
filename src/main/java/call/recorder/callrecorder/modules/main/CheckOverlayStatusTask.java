package call.recorder.callrecorder.modules.main;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.service.CallAccessibilityService;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;

/**
 * Does nothing unless overlay permission is granted. It then updates the icon and, when all
 * required permissions are held, picks exactly one of showAccessibilityTipsDialog(),
 * showBatteryTipsDialog() or startRecordServiceOnce().
 */
class CheckOverlayStatusTask implements Runnable {
    CheckOverlayStatusTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (DurationFormatter.canDrawOverlays(activity)) {
            AnalyticsLogger.logEvent(activity.getApplicationContext(), "overlay_got");
            if (activity.overlayStatusIcon != null) {
                activity.overlayStatusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_selection_green));
            }

            // With other required permissions missing, only the icon and the overlay_got event
            // take effect.
            if (!PermissionHelper.hasAllRequiredPermissions(activity.getApplicationContext())) {
                return;
            }

            boolean accessibilityEnabled = DurationFormatter.isAccessibilityServiceEnabled(activity, CallAccessibilityService.class);
            // The accessibility check gates only special-ROM devices. On those, a disabled service
            // leads to showAccessibilityTipsDialog() whatever the battery state.
            if (DurationFormatter.isAccessibilityRequired()) {
                if (accessibilityEnabled) {
                    // Same test as the non-special branch: showBatteryTipsDialog() only while
                    // battery tips are unshown and due, otherwise startRecordServiceOnce().
                    if (!((Boolean) PreferenceStore.getValue(activity, "is_battery_tips_shown", Boolean.valueOf(false))).booleanValue() && DurationFormatter.shouldShowBatteryTips(activity)) {
                        activity.showBatteryTipsDialog();
                    } else {
                        activity.startRecordServiceOnce();
                    }
                } else {
                    activity.showAccessibilityTipsDialog();
                }
            } else if (!((Boolean) PreferenceStore.getValue(activity, "is_battery_tips_shown", Boolean.valueOf(false))).booleanValue() && DurationFormatter.shouldShowBatteryTips(activity)) {
                activity.showBatteryTipsDialog();
            } else {
                activity.startRecordServiceOnce();
            }
        }

    }

    final MainActivity activity;
}
