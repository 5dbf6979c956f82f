/*
 * Shows the about screen: a version label built from the app version name plus a fixed suffix,
 * entries that hand off to AppLauncher for sharing, the store page, a social page, the website and
 * feedback, and an update row whose state comes from a stored flag. onCreate wires each clickable
 * entry to the single onClick switch and reads the flag once. onResume then sets the update row's
 * text, tip visibility and clickability from that flag. Two long-press gestures are attached
 * through TouchClickHelper with one shared handler, which onDestroy empties of pending callbacks
 * and messages.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.security.AppInfo;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.modules.login.LoginForTestUserActivity;
import call.recorder.callrecorder.util.AppLauncher;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.TouchClickHelper;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;

import java.lang.ref.WeakReference;

public class AboutActivity extends PermissionActivity implements View.OnClickListener {

    private View backButton;
    private View shareButton;
    private TextView newVersionText;
    private TextView newVersionTipsText;
    private AboutHandler uiHandler;
    private RelativeLayout checkVersionLayout;
    /**
     * Starts true but is overwritten in onCreate from the stored flag before onResume reads it; it
     * is not re-read on later resumes, so a change to the stored value shows only after the
     * activity is recreated.
     */
    private boolean hasNewVersion = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        shareButton = findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        // version info:
        final TextView versionInfo = findViewById(R.id.version_info);
        // The label is the installed version name with a fixed suffix appended, then passed into
        // the about_version_info format string.
        String versionName = CommonUtils.getVersionName((Context) this) + "-202209271631";
        String versionInfoText = getString(R.string.about_version_info, versionName);
        versionInfo.setText(versionInfoText);

        findViewById(R.id.rate_us).setOnClickListener(this);
        // Rate-us keeps its listener but is hidden, so its onClick case runs only if the view is
        // made visible again.
        findViewById(R.id.rate_us).setVisibility(View.GONE);

        findViewById(R.id.like_us_on_facebook).setOnClickListener(this);

        findViewById(R.id.email_us).setOnClickListener(this);
        // Email-us is hidden the same way, so sendFeedback and getDeviceInfo are reached only if
        // this view is shown again.
        findViewById(R.id.email_us).setVisibility(View.GONE);

        findViewById(R.id.web_us_link).setOnClickListener(this);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.check_new_version);
        checkVersionLayout.setOnClickListener(this);

        newVersionText = (TextView) findViewById(R.id.new_version);
        newVersionTipsText = (TextView) findViewById(R.id.new_version_tips);

        TextView agreement = findViewById(R.id.agreement);

        // LinkMovementMethod makes the links inside the agreement text respond to taps.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

        hasNewVersion = MmkvPrefs.get("has_new_version_code", false);

        uiHandler = new AboutHandler(this);
        // Long-pressing the version text opens the test-user login screen only when no login uid
        // is stored; returning true consumes the long press either way.
        TouchClickHelper.setClickOrLongPressListener(uiHandler, newVersionText, 15000L, null, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String uid = MmkvPrefs.get("pref_login_uid", "");
                if (TextUtils.isEmpty(uid)) {
                    startActivity(new Intent(AboutActivity.this, LoginForTestUserActivity.class));
                }
                return true;
            }
        });
        ImageView logo = (ImageView) findViewById(R.id.logo);
        // Long-pressing the logo opens the ad SDK's mediation debugger; returning false leaves the
        // long press unconsumed.
        TouchClickHelper.setClickOrLongPressListener(uiHandler, logo, 15000L, null, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                OxAdSdkManager.getInstance().showMediationDebugger(AboutActivity.this);
                return false;
            }
        });

        // The consent row and its divider are made visible, and the row given a click listener,
        // only when the ad SDK reports that a consent dialog should be shown.
        if (OxAdSdkManager.getInstance().shouldShowConsentDialog()) {
            View gdprLayout = findViewById(R.id.gdpr_layout);
            View gdprLayoutDivider = findViewById(R.id.gdpr_divider);
            gdprLayout.setVisibility(View.VISIBLE);
            gdprLayoutDivider.setVisibility(View.VISIBLE);
            gdprLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an update available the row is clickable and opens the store page through the
        // check_new_version case; otherwise it ignores taps and the tip is hidden with INVISIBLE,
        // so it still keeps its space in the layout.
        if (hasNewVersion) {
            checkVersionLayout.setClickable(true);
            newVersionTipsText.setVisibility(View.VISIBLE);
            newVersionText.setText(getResources().getString(R.string.about_activity_update_version));
        } else {
            checkVersionLayout.setClickable(false);
            newVersionTipsText.setVisibility(View.INVISIBLE);
            newVersionText.setText(getResources().getString(R.string.about_activity_version_best_new));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Removing callbacks and messages with a null token clears everything queued on the
            // handler, so nothing posted through it runs after the activity is destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                AppLauncher.shareApp((Context) this);
                break;
            case R.id.rate_us:
                AppLauncher.openAppInMarket(this, getPackageName());
                break;
            case R.id.like_us_on_facebook:
                AppLauncher.openFacebookPage(this);
                break;
            case R.id.email_us:
                // The feedback carries the device summary built by getDeviceInfo.
                AppLauncher.sendFeedback(this, getDeviceInfo());
                break;
            case R.id.web_us_link:
                AppLauncher.openWebsite(this);
                break;
            case R.id.check_new_version:
                AppLauncher.openAppInMarket(this, getPackageName());
                break;
            case R.id.gdpr_layout:
                try {
                    // Any exception from showing the consent dialog is caught and ignored, leaving
                    // the screen as it was.
                    OxAdSdkConsentManager.getInstance(this)
                            .showConsentDialog(this);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-line device summary such as "[ Android : <os> / <model> / 33 / 1080x2400 /
     * <version>]". Any exception is printed, and the empty initial value is returned instead.
     */
    private String getDeviceInfo() {
        String result = "";
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            String deviceName = Build.MODEL;
            String versionName = CommonUtils.getVersionName((Context) this);
            String appInfo = AppInfo.getOsVersion();

            DisplayMetrics dm = new DisplayMetrics();
            // Resolution comes from the default display's metrics in pixels, with width first.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            String resolution = dm.widthPixels + "x" + dm.heightPixels;
            StringBuffer stringBuffer = new StringBuffer("[ Android : " + appInfo + " / " + deviceName + " / " + sdkVersion + " / " + resolution + " / " + versionName + "]");
            result = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds the activity only through a WeakReference, so the handler does not keep it in memory.
     * handleMessage does nothing; the handler is only passed to TouchClickHelper and cleared in
     * onDestroy.
     */
    private static class AboutHandler extends Handler {

        private final WeakReference<AboutActivity> activityRef;

        public AboutHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

}
