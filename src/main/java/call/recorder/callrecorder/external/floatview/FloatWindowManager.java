package call.recorder.callrecorder.external.floatview;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;

/**
 * Shows and hides the record float window (FloatWindowView) over other apps during a call. It
 * needs the overlay permission (SYSTEM_ALERT_WINDOW).
 */
public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";
    private static FloatWindowManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private FloatWindowView floatView;

    private FloatWindowManager(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        params = OverlayParams.create();
    }

    public static synchronized FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager(context);
        }
        return instance;
    }

    /**
     * Whether the float window is on screen.
     */
    public boolean isShowing() {
        return floatView != null && floatView.getParent() != null;
    }

    /**
     * The float window's view, or null before the first show.
     */
    public FloatWindowView getFloatView() {
        return floatView;
    }

    /**
     * Puts the float window on screen; the first time at the right edge, a third of the way
     * down, later where it was left. Does nothing without the overlay permission.
     */
    public void show(Context context) {
        if (!AdManager.isOverlayAllowed(this.context)) {
            Log.w(TAG, "No overlay permission, the float window is not shown");
            return;
        }
        if (floatView == null) {
            floatView = new FloatWindowView(this.context, windowManager, params);
            floatView.measure(0, 0);
            params.x = DensityUtils.getScreenWidth(this.context) - floatView.getMeasuredWidth();
            params.y = DensityUtils.getScreenHeight(this.context) / 3;
        }
        if (floatView.getParent() == null) {
            windowManager.addView(floatView, params);
        }
        floatView.show();
    }

    /**
     * Takes the float window off the screen.
     */
    public void hide() {
        if (isShowing()) {
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Float window was not shown: " + e);
            }
        }
    }
}
