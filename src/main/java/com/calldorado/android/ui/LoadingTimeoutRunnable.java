package com.calldorado.android.ui;

import android.os.Handler;
import android.view.View;

import com.calldorado.android.DebugLog;

/**  Checks whether the interstitial has loaded
 *   1.When it has not loaded and the configured maximum of retries is not reached,
 *   it checks again after a second
 *   2.When it has still not loaded after the last retry it removes the loading screen
 *   and marks the interstitial as timed out
 *   3.If there is a loaded ad then it prints that it is loaded
 */

final class LoadingTimeoutRunnable implements Runnable {
	final BaseActivity activity;

	LoadingTimeoutRunnable(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Once timed out, the chain stops and nothing is re-posted.
		if (activity.interstitialTimedOut) {
			DebugLog.log(BaseActivity.TAG, "interstitial timed out");
			return;
		}

		DebugLog.log(BaseActivity.TAG, "Loaded = " + activity.interstitialLoaded);
		if (!activity.interstitialLoaded) {
			if (activity.retryCount < activity.maxRetries) {
				activity.retryCount++;
				// Each retry is a fresh instance posted 1000 ms later. With maxRetries 3, the
				// layout is removed on the fourth run, about 3 s after the first.
				new Handler().postDelayed(new LoadingTimeoutRunnable(activity), 1000L);
				DebugLog.log(BaseActivity.TAG, "Not loaded. Trying again as the " + activity.retryCount
						+ " time out of " + activity.maxRetries);
			} else {
				// This has no null check: loadingLayout must be set before the retries run out.
				activity.loadingLayout.setVisibility(View.GONE);
				activity.interstitialTimedOut = true;
				DebugLog.warn(BaseActivity.TAG, "Interstitial timed out, removing loadscreen");
			}
		} else {
			DebugLog.log(BaseActivity.TAG, "Interstitial loaded");
		}

	}
}
