/*
 * Runs a short-lived Activity that sets the keyguard-dismiss window flag, keeps the optional
 * "adIntent" Parcelable extra, and registers a receiver for ACTION_USER_PRESENT. When that
 * broadcast arrives, the kept intent is started and the Activity finishes. A delayed finish also
 * runs whether or not the user unlocks. onNewIntent swaps in the newest extra, and onDestroy
 * undoes the registration made in onCreate.
 */
package call.recorder.callrecorder.modules.acr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

/***********************************************************************
 *  Asks the system to dismiss the keyguard. Once the user unlocks the screen,
 *  the pending ad intent (if any) is started and the Activity closes.
 *  The Activity also closes itself after one second.
 *
 */
public class ACRHelpActivity extends Activity {
    /**
     * Null when the launching intent has no "adIntent" extra; the unlock broadcast then only
     * finishes the Activity.
     */
    private Intent pendingAdIntent;

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (TextUtils.equals(Intent.ACTION_USER_PRESENT, i.getAction())) {
                if (pendingAdIntent != null) {
                    startActivity(pendingAdIntent);
                }
                finish();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Read before the receiver is registered, so the first USER_PRESENT broadcast already sees
        // the extra.
        pendingAdIntent = getIntent().getParcelableExtra("adIntent");

        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, localIntentFilter);

        // The delayed finish runs whether or not the user unlocked. An unlock after it finds the
        // receiver already unregistered in onDestroy, so nothing is launched.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                finish();
            }
        }, 1000);
    }

    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent makes getIntent() return this newest launch, so the next line reads its extra
        // rather than the original one.
        setIntent(newIntent);
        pendingAdIntent = getIntent().getParcelableExtra("adIntent");
    }

    protected void onDestroy() {
        // Pairs with the registration in onCreate; skipping it would leave the receiver registered
        // after the Activity is gone.
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }
        super.onDestroy();
    }
}
