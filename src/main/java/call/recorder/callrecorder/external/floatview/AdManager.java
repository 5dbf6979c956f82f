package call.recorder.callrecorder.external.floatview;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import call.recorder.callrecorder.commons.views.dialpad.DensityUtils;

/**
 * Owner of the local-record float view (LocalRecordFloatView): it creates the view, puts it over
 * other apps through the WindowManager, and takes it away. (Despite its name it shows no ads.)
 * Showing needs the overlay permission (SYSTEM_ALERT_WINDOW).
 */
public class AdManager {
    private static final String TAG = "AdManager";
    /** getLayoutParams: parameters of the float view. */
    public static final int PARAMS_VIEW = 0;
    /** getLayoutParams: parameters of the hint beside the float view. */
    public static final int PARAMS_HINT = 1;

    private static AdManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams viewParams;
    private final WindowManager.LayoutParams hintParams;
    private LocalRecordFloatView floatView;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        viewParams = OverlayParams.create();
        hintParams = OverlayParams.create();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Whether this app may draw over other apps.
     */
    public static boolean isOverlayAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * The window parameters of the float view (PARAMS_VIEW) or of its hint (PARAMS_HINT); the
     * same object each time, so changes to it are kept.
     */
    public WindowManager.LayoutParams getLayoutParams(int which) {
        return which == PARAMS_HINT ? hintParams : viewParams;
    }

    /**
     * Whether the float view has been made (see loadAd); it may be hidden.
     */
    public boolean isAdReady() {
        return floatView != null;
    }

    /**
     * The float view, or null before loadAd.
     */
    public LocalRecordFloatView getView() {
        return floatView;
    }

    /**
     * Makes the float view and shows it docked to the right edge, at three quarters of the screen
     * height. Does nothing without the overlay permission.
     */
    public void loadAd(Context context) {
        if (!isOverlayAllowed(this.context)) {
            Log.w(TAG, "No overlay permission, the float view is not shown");
            return;
        }
        if (floatView == null) {
            floatView = new LocalRecordFloatView(this.context);
            floatView.setWindowParams(viewParams);
            viewParams.x = DensityUtils.getScreenWidth(this.context) - floatView.width;
            viewParams.y = DensityUtils.getScreenHeight(this.context) * 3 / 4
                    - DensityUtils.getNavigationBarHeight(this.context);
        }
        floatView.show();
    }

    /**
     * Shows the float view, making it first if needed.
     */
    public void showFloatView(Context context) {
        if (floatView != null) {
            floatView.show();
        } else {
            loadAd(context);
        }
    }

    /**
     * Takes the float view off the screen; it keeps its place for the next show.
     */
    public void hide() {
        if (floatView != null && floatView.getParent() != null) {
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Float view was not shown: " + e);
            }
        }
    }
}
