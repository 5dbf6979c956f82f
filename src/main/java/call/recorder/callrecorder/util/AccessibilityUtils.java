package call.recorder.callrecorder.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Checks and opens the system accessibility settings for this app's accessibility service.
 */
public class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * True when the accessibility service with the given class name, in this app's package, is
     * turned on in the system settings.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, String serviceClassName) {
        if (context == null || TextUtils.isEmpty(serviceClassName)) {
            return false;
        }
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            ComponentName wanted = new ComponentName(context.getPackageName(), serviceClassName);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            while (splitter.hasNext()) {
                ComponentName component = ComponentName.unflattenFromString(splitter.next());
                if (wanted.equals(component)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Opens the system accessibility settings. */
    public static void openAccessibilitySettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
