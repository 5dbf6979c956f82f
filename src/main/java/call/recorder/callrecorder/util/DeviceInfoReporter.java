/*
 * Builds a one-line summary of the device (model, SDK level, screen resolution, app version) from
 * the application instance. reportDeviceInfo only triggers the build and swallows any exception,
 * and the summary is not passed back to its caller.
 */
package call.recorder.callrecorder.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import call.recorder.callrecorder.CallRecorderApplication;

public class DeviceInfoReporter {

    /**
     * Neither argument is read; the string built from the application context is not returned.
     */
    public static void reportDeviceInfo(String additionalInfo, String traceId) {
        try {
            buildDeviceInfo(CallRecorderApplication.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildDeviceInfo(Context context) {
        String msg = "";

        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            String deviceModel = Build.MODEL;
            String appVersion = CommonUtils.getVersionName(context);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Width then height in pixels as reported by the default display, e.g. "1080x2340".
            String resolution = dm.widthPixels + "x" + dm.heightPixels;

            StringBuffer stringBuffer = new StringBuffer("");
            // The resulting shape is "[CallRecorder / Android :  / ModelX / 30 / 1080x2340 /
            // 1.0]", with an empty slot after the colon.
            stringBuffer.append("[CallRecorder / " + "Android" + " : " + " / ");
            stringBuffer.append(deviceModel + " / ");
            stringBuffer.append(sdkVersion + " / ");
            stringBuffer.append(resolution + " / ");
            stringBuffer.append(appVersion + "]");
            msg = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step throws, msg keeps its initial empty string, because it is only assigned
        // after the buffer is complete.
        return msg;
    }
}
