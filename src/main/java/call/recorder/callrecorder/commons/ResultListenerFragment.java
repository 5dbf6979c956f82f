package call.recorder.callrecorder.commons;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Fragment base that hands one activity result to a listener set from within this package.
 */
public abstract class ResultListenerFragment extends Fragment {
    ResultListener listener;

    /**
     * Interface used to receive the activity's result from activity launched for result
     */
    public interface ResultListener {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is dropped after its first result, so it must be set again before each
        // launch.
        if (listener != null) {
            listener.onResult(requestCode, resultCode, data);
            listener = null;
        }
    }
}
