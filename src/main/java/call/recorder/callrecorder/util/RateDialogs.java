/*
 * Builds and shows a centered rating dialog from the like_us_dialog layout with three choices:
 * open the store page, send feedback tagged with a device description, or just close. Each choice
 * logs its own analytics event and then dismisses the dialog. showRateDialogWithDelay and
 * showRateDialog build the same dialog. The first attaches a bundle to every event, carrying the
 * delay as a "showtime" string, while the second logs the events without a bundle.
 */
package call.recorder.callrecorder.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.security.AppInfo;

public class RateDialogs {

    /**
     * delay is only analytics data: it is sent as a string under showtime, and the dialog is still
     * shown at once.
     */
    public static void showRateDialogWithDelay(final Context context,final int delay){
        // The same bundle is shared by the show event and all three click handlers, which each put
        // the same showtime value again before logging.
        final Bundle bundle = new Bundle();
        bundle.putString("showtime","" + delay);
        AnalyticsLogger.logEvent(context, "rate_show",bundle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.like_us_dialog,null);
        TextView message = (TextView) layout.findViewById(R.id.like_us_message);
        message.setText(context.getString(R.string.remind_rate_us_message));
        TextView rate = (TextView) layout.findViewById(R.id.like_us_rate);
        TextView confused = (TextView) layout.findViewById(R.id.like_us_confused);
        TextView no = (TextView) layout.findViewById(R.id.like_us_no);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layout);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 为获取屏幕宽、高
        Display d = m.getDefaultDisplay();  // 为获取屏幕宽、高
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // The width is 85% of the display width in portrait and 85% of the display height
        // otherwise. Because the display size follows the rotation, landscape uses the shorter
        // side, so a 1080-pixel short side gives 918 pixels in both orientations.
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = (int) (d.getWidth() * 0.85);
        } else {
            p.width = (int) (d.getHeight() * 0.85);
        }
        dialogWindow.setGravity(Gravity.CENTER);

        // setAttributes pushes the changed width and the centered gravity to the dialog window
        // before show() is called.
        dialogWindow.setAttributes(p);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("showtime","" + delay);
                AnalyticsLogger.logEvent(context, "rate_awesome",bundle);
                // Opens the store listing for this app's own package name.
                AppLauncher.openAppInMarket(context, context.getPackageName());
                dialog.dismiss();
            }
        });
        confused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback carries the device description, which is an empty string if
                // collecting the device details threw.
                AppLauncher.sendFeedback(context, buildDeviceDescription(context));
                bundle.putString("showtime","" + delay);
                AnalyticsLogger.logEvent(context, "rate_confused",bundle);
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("showtime","" + delay);
                AnalyticsLogger.logEvent(context, "rate_not_great",bundle);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the same dialog as showRateDialogWithDelay, but every event is logged without a
     * bundle.
     */
    public static void showRateDialog(final Context context) {
        AnalyticsLogger.logEvent(context, "rate_show");
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.like_us_dialog,null);
        TextView message = (TextView) layout.findViewById(R.id.like_us_message);
        message.setText(context.getString(R.string.remind_rate_us_message));
        TextView rate = (TextView) layout.findViewById(R.id.like_us_rate);
        TextView confused = (TextView) layout.findViewById(R.id.like_us_confused);
        TextView no = (TextView) layout.findViewById(R.id.like_us_no);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layout);
        WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); // 为获取屏幕宽、高
        Display d = m.getDefaultDisplay();  // 为获取屏幕宽、高
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = (int) (d.getWidth() * 0.85);
        } else {
            p.width = (int) (d.getHeight() * 0.85);
        }
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.setAttributes(p);
        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context,"rate_awesome");
                AppLauncher.openAppInMarket(context, context.getPackageName());
                dialog.dismiss();
            }
        });
        confused.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.sendFeedback(context, buildDeviceDescription(context));
                AnalyticsLogger.logEvent(context,"rate_confused");
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(context, "rate_not_great");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Produces text of the form "[ Android : os version / model / SDK level / app version name]".
     * Any exception while collecting these values is printed, and an empty string is returned.
     */
    private static String buildDeviceDescription(final Context context) {
        String androidDescription = "";
        try {
            final int v = Build.VERSION.SDK_INT;
            final String mo = Build.MODEL;
            final String ver = CommonUtils.getVersionName(context);
            final String info = AppInfo.getOsVersion();
            StringBuffer descriptionBuffer = new StringBuffer("[ Android : " + info + " / " + mo + " / " + v + " / " + ver + "]");
            androidDescription = descriptionBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidDescription;
    }
}
