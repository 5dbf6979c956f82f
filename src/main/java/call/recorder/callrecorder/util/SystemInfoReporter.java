/*
 * Builds a one-line summary of device model, SDK level and app version from the application
 * instance. reportSystemInfo only triggers the build and swallows any exception; none of its three
 * arguments is read and the summary is not passed back.
 */
package call.recorder.callrecorder.util;

import android.content.Context;
import android.os.Build;

import call.recorder.callrecorder.CallRecorderApplication;

public class SystemInfoReporter {

    public static void reportSystemInfo(String additionalInfo, int type, String username) {
        try {
            buildSystemInfo(CallRecorderApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildSystemInfo(Context context) {
        String msg = "";

        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            String deviceModel = Build.MODEL;
            String appVersion = CommonUtils.getVersionName(context);

            StringBuffer stringBuffer = new StringBuffer("");
            // Produces e.g. "[CallRecorder / Android :  / ModelX / 30 / 1.0]", the device format
            // without resolution.
            stringBuffer.append("[CallRecorder / " + "Android" + " : " + " / ");
            stringBuffer.append(deviceModel + " / ");
            stringBuffer.append(sdkVersion + " / ");
            stringBuffer.append(appVersion + "]");
            msg = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty if building fails, because msg is only assigned after the buffer is
        // complete.
        return msg;
    }
}
