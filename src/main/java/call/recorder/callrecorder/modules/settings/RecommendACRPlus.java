/*
 * Promotion screen that logs an analytics event when shown, on close and on download, and opens an
 * external store page from the download button. Back presses are ignored, so the close button is
 * the way out. onDestroy marks the screen destroyed and detaches both listeners.
 */
package call.recorder.callrecorder.modules.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLauncher;

public class RecommendACRPlus extends PermissionActivity implements View.OnClickListener{

    private ImageView closeButton;
    private TextView downloadButton;

    /**
     * Set in onDestroy and read by isClosing together with isFinishing.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_plus_layout);

        AnalyticsLogger.logEvent(getApplicationContext(), "android9_page1_show");

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        downloadButton = findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;

        super.onDestroy();
        if (closeButton != null) closeButton.setOnClickListener(null);
        if (downloadButton != null) downloadButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                AnalyticsLogger.logEvent(getApplicationContext(), "android9_page1_close");
                finish();
                break;
            case R.id.tv_download:
                AnalyticsLogger.logEvent(getApplicationContext(), "android9_page1_download");
                // Once the screen is finishing or destroyed the link is skipped, while the
                // download event above is still logged.
                if (!isClosing()){
                    AppLauncher.openUrl(getApplicationContext(), "https://play.google.com/store/apps/details?id=call.recorder.phone.recording&referrer=utm_source%3DACR_android9%26utm_medium%3Dcpc");
                }
                break;
        }
    }

    /**
     * The empty body swallows the back key, so the screen leaves only through finish.
     */
    @Override
    public void onBackPressed() {
    }

    private boolean isClosing() { return destroyed || isFinishing(); }
}
