/*
 * Brings this app's task back to the front when it is not already in the foreground.
 * bringAppToFront first asks isAppInForeground, then scans the running tasks for one whose top
 * activity belongs to this package and moves that task to the front. Any exception in either
 * method is printed and swallowed.
 */
package call.recorder.callrecorder.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppTaskUtils {

    public static void bringAppToFront(Context context){

        try {
            if (!isAppInForeground(context)){
                final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the first 100 running tasks are scanned; if none has a top activity from
                // this package, nothing is moved.
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo task : taskList) {
                    if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                        am.moveTaskToFront(task.id, 0);
                        return;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static boolean  isAppInForeground(Context context) {

        try {
            ActivityManager activityManager  = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningTaskInfo = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo state : runningTaskInfo) {
                // Only the process named after this application counts, and only at foreground
                // importance.
                if (state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && state.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached on no match or after an exception, so a failure reads as not in the foreground.
        return false;
    }
}
