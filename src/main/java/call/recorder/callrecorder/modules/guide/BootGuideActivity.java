/*
 * Hosts the boot guide pages and keeps the launch origin in source; the guide fragments read that
 * field when the user skips. A back press does not close the activity. It opens a quit dialog, and
 * the dialog's confirm button finishes the activity. For the "subs" and "guide" origins, the
 * confirm button also stores that the guide page was shown and resets DurationFormatter. A launch
 * from "subs" logs an analytics event in onCreate.
 */
package call.recorder.callrecorder.modules.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.AnalyticsLogger;

public class BootGuideActivity extends AppCompatActivity {

    /**
     * Public so the hosted fragments can branch on it. The default survives only when there is no
     * launch intent, because the extra lookup replaces it even when "from" is absent.
     */
    public String source = "howtouse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_guide);

        final Intent intent = getIntent();
        if (intent != null) {
            // If the "from" extra is missing, getStringExtra returns null. Every later check calls
            // equals on a string literal, so a null source matches nothing and causes no
            // exception.
            source = intent.getStringExtra("from");
        }

        if("subs".equals(source)){
            AnalyticsLogger.logEvent(BootGuideActivity.this, "subs_guide_show");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        final View decorView = LayoutInflater.from(this).inflate(R.layout.dialog_quit_guide, null);
        final TextView ok = decorView.findViewById(R.id.ok);
        final TextView cancel = decorView.findViewById(R.id.cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(decorView)
                .create();

        // Taps outside the dialog do not dismiss it, so only its two buttons or the back key close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (!isFinishing()) {
                    finish();
                }

                // For "howtouse", null or any other origin, the activity only finishes and no
                // preference is written.
                if("subs".equals(source) || "guide".equals(source)){
                    PreferenceStore.putValue(BootGuideActivity.this, "pref_is_show_guide_page", true);
                    DurationFormatter.reset(BootGuideActivity.this);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
