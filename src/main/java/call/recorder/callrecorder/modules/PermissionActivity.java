/*
 * Base activity that routes the result of a permission request to a one-shot listener. onCreate
 * passes a non-null launch intent to handleIntent, a hook subclasses may override. A result
 * carrying this activity's request code goes through areAllGranted, which picks whether the stored
 * listener hears granted or denied, and the listener is then cleared. Results with any other code
 * go to the superclass untouched.
 */
package call.recorder.callrecorder.modules;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 权限应用的辅助类.
 */
public abstract class PermissionActivity extends AppCompatActivity {
    /**
     * Only results with this code reach the listener; every other code falls through to
     * AppCompatActivity.
     */
    private int permissionRequestCode = 88;
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void handleIntent(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (areAllGranted(grantResults)) {
                if (permissionListener != null) {
                    permissionListener.onPermissionGranted();
                    // Cleared after one callback, so a later result cannot reach a listener that
                    // belonged to an earlier request.
                    permissionListener = null;
                }
            } else {
                if (permissionListener != null) {
                    permissionListener.onPermissionDenied();
                    permissionListener = null;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty array counts as denied; Android can deliver one when the request is interrupted,
     * and without this check the loop below would fall through to true.
     */
    public boolean areAllGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public boolean isFinishingOrDestroyed() {
        // isDestroyed exists only from API 17, so on older releases only the finishing flag is
        // checked.
        return isFinishing() || (
                Build.VERSION.SDK_INT >= 17 && isDestroyed());
    }

    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

}
