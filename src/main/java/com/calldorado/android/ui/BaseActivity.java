/*
 * Keeps an interstitial's loading state in fields shared with LoadingTimeoutRunnable, which polls
 * interstitialLoaded up to maxRetries times and then sets interstitialTimedOut and hides the
 * overlay. showInterstitial checks those flags and the serial loader for the given tag, shows the
 * overlay, and half a second later either shows the ad, hiding the overlay when it closes, or
 * hides the overlay at once. startLauncherActivity reopens the app through its launch intent.
 */
package com.calldorado.android.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.interstitial.InterstitialListener;
import com.calldorado.android.ad.interstitial.InterstitialManager;
import com.calldorado.android.ad.interstitial.InterstitialSerialLoader;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Package-private so LoadingTimeoutRunnable logs under the same tag.
	 */
	final static String TAG = BaseActivity.class.getSimpleName();

	protected boolean interstitialLoaded = false;
	/**
	 * Once true, showInterstitial returns before showing the overlay; LoadingTimeoutRunnable sets
	 * it after its last retry.
	 */
	protected boolean interstitialTimedOut = false;
	protected boolean resumed = false;
	protected LinearLayout loadingLayout;

	// delay between two checks of the interstitial load state
	final private long retryDelayMillis = 1000;
	int retryCount = 0;
	/**
	 * Zero until onCreate runs, in which case LoadingTimeoutRunnable gives up on its first check.
	 */
	int maxRetries;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxRetries = CalldoradoApplication.getInstance(this).getClientConfig().getInterstitialMaxRetries();
		resumed = true;
	}

	//Shows the loading screen, waits and looks for a loaded ad to display, then removes the loading screen
	protected final void showInterstitial(String tagForSerialInterstitial) {
		if (!interstitialLoaded) {
			DebugLog.info(TAG, "Enter interstitial still loading, skiping onResume try");
			return;
		}
		final InterstitialSerialLoader isl = InterstitialManager.getInstance(this).getSerialLoaders().getLoader(tagForSerialInterstitial);

		// A missing loader, no loaded ad, or an ad already shown hides the overlay so it is not
		// left on screen.
		if (isl == null || isl.getLoadedAd() == null ||
				isl.getLoadedAd().isShown()) {
			DebugLog.warn(TAG, "Interstitial already shown or not ready!");
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
			return;
		}
		if (interstitialTimedOut) {
			DebugLog.warn(TAG, "Interstitial already failed, skipping onResume tries");
			return;
		}
		DebugLog.log(TAG, "Setting interstitial loading layout visible");
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		// The Handler binds to the calling thread's Looper, so this method must run on a thread
		// that has one; the overlay stays visible for the 500 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isl != null) {
					if (isl.hasResult()) {
						DebugLog.log(TAG, " isl has a result");
						// The listener is set before showAd so that closing the ad hides the
						// overlay, which stays up behind the ad until then.
						isl.setListener(new InterstitialListener() {
							@Override
							public void onAdLoaded() {
							}

							@Override
							public void onAdFailed(int errorCode) {
							}

							@Override
							public void onAdClosed() {
								DebugLog.log(TAG, "onAdClosed removing layout");
								if (loadingLayout != null) {
									loadingLayout.setVisibility(View.GONE);
								}
							}
						});
						isl.showAd();
					} else {
						DebugLog.log(TAG, " isl has no result, removing layout");
						if (loadingLayout != null) {
							loadingLayout.setVisibility(View.GONE);
						}
					}
					DebugLog.log(TAG, " isl " + isl.toString());
				} else {
					DebugLog.log(TAG, "InterstitialSerialLoader is null, not showing anything new");
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
				}
			}
		}, 500);

	}


	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;

	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	// Starts the LauncherActivity (goes back into the app)

	protected final void startLauncherActivity() {
		Intent intent = null;
		PackageManager pm = getPackageManager();
		try {
			// A null launch intent is turned into NameNotFoundException so both failures end in
			// the same catch, leaving intent null and logging a warning below.
			intent = pm.getLaunchIntentForPackage(getPackageName());
			if (intent == null)
				throw new PackageManager.NameNotFoundException();
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (intent != null) {
			startActivity(intent);
		} else {
			DebugLog.warn(TAG, "startLauncherActivity is null");
		}

	}

}
