package call.recorder.callrecorder.external.views;

import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

/**
 * Shows short messages as toasts, one at a time: a new message replaces the one still on screen.
 * Must be called on the main thread.
 */
public class ToastHelper {
    private static ToastHelper instance;

    private final Context context;
    private Toast toast;

    private ToastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public void show(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastCompat.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
