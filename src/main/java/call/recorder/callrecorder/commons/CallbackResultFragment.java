package call.recorder.callrecorder.commons;

import android.content.Intent;

import com.safedk.android.utils.Logger;

import call.recorder.callrecorder.modules.PermissionActivity;

/**
 * Activity base that lets a caller pass a one-shot callback when it starts another activity for a
 * result.
 */
public abstract class CallbackResultFragment extends PermissionActivity {


    ResultCallback callback;

    /**
     * Interface used to receive the activity's result from activity launched for result
     */
    public interface ResultCallback {
        /**
         * Implement this method to receive result from the activity launched for result
         *
         * @param requestCode Identifier of the request.
         *                    See {@link Activity#onActivityResult(int, int, Intent)} documentation.
         * @param resultCode  Result code.
         *                    See {@link Activity#onActivityResult(int, int, Intent)} documentation.
         * @param data        Returned intent.
         *                    See {@link Activity#onActivityResult(int, int, Intent)} documentation.
         */

        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Base implementation of {@link Activity#startActivityForResult(Intent, int)}
     *
     * @param intent
     * @param requestCode
     * @param callback    - implement this callback to receive activity's result
     */
    public void startForResult(Intent intent, int requestCode, ResultCallback callback) {
        // Only one callback is held, so a second startForResult before the first result arrives
        // replaces the earlier callback.
        this.callback = callback;
        startActivityForResultLogged(this,intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is cleared after one delivery, so a later result with no new callback
        // reaches no one.
        if (callback != null) {
            callback.onResult(requestCode, resultCode, data);
            callback = null;
        }
    }

    // Logs the call, then starts the activity through the superclass unless the intent is null
    public static void startActivityForResultLogged(PermissionActivity activityCallback, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/b;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent starts nothing, but the callback stored just before stays in place.
        if (intent==null) {
            return;
        }
        ((CallbackResultFragment)activityCallback).callSuperStartActivityForResult(intent, requestCode);
    }

    /**
     * Lets the static helper reach the superclass startActivityForResult on a given instance.
     */
    private void callSuperStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
}
