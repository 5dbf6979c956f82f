/*
 * Shows an in-app update prompt. The activity reads a NewVersionInfo from the "upgrade_info" extra
 * and lists its release notes. It offers two buttons: one only closes the screen, and the other
 * closes it, starts the upgrade through UpgradeUtils and records an analytics event. It also
 * stores false under "is_show_update_dialog" each time it is created.
 */
package com.welveren.firebase.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.prefs.SharedPrefs;
import call.recorder.callrecorder.util.AnalyticsTracker;
import call.recorder.callrecorder.util.UpgradeUtils;

public class UpgradeAppWithinActivity extends Activity {
	
	NewVersionInfo upgradeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.update_new_version_dialog);

        Intent intent = getIntent();
        if (intent != null) {
            upgradeInfo = intent.getParcelableExtra("upgrade_info");
        } else {
            upgradeInfo = new NewVersionInfo();
        }

		TextView upgradeNewVersion = (TextView) findViewById(R.id.update_version_content);
		TextView upgradeLater = (TextView) findViewById(R.id.update_version_close);
		TextView upgradeNow = (TextView) findViewById(R.id.update_version_ok);
        // Example: "Faster sync;Bug fixes" becomes "Faster sync\nBug fixes". A newline goes only
        // between entries, and String.split drops trailing empty pieces, so "a;b;" gives two
        // lines, not three.
        StringBuilder whatsNew = new StringBuilder();
        if (!TextUtils.isEmpty(upgradeInfo.getWhatsNew())) {
            // Release notes are ';'-separated; show one per line
            String[] whatsNewLines = upgradeInfo.getWhatsNew().split(";");
            for (int i =0; i < whatsNewLines.length; i++) {
                whatsNew.append(whatsNewLines[i]);
                if (i != whatsNewLines.length - 1) {
                    whatsNew.append("\n");
                }
            }
        }
        upgradeNewVersion.setText(whatsNew);

		upgradeLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

		upgradeNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// finish() only schedules the end of the activity, so the upgrade launch and
					// the analytics call below still run with this activity as their context.
					finish();
					UpgradeUtils.startUpgrade(UpgradeAppWithinActivity.this, "");
                    AnalyticsTracker.trackEvent(UpgradeAppWithinActivity.this, "updated_dialog");
				}
			});

		SharedPrefs.put(this, "is_show_update_dialog", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
