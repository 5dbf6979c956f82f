/*
 * Holds the user on a permission screen until the required permissions are requested, then
 * forwards to an intent saved at launch. The caller passes that intent as the "previous_intent"
 * extra. Tapping the request button asks PermissionHelper for its requiredPermissions under code
 * 100, and the system's answer comes back through this activity's PermissionResultCallback
 * methods. Whether the permissions are granted or denied, launchPreviousIntent starts the saved
 * intent and falls back to MainActivity if that throws. A guide overlay covers the screen until
 * the start button hides it, and it is hidden at once for a Russian locale.
 */
package call.recorder.callrecorder.modules.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.external.views.ToastHelper;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.PermissionHelper;

import com.safedk.android.utils.Logger;

import java.util.List;

public class RequestPermissionsActivity extends Activity implements PermissionHelper.PermissionResultCallback {
    /**
     * Intent to resume once permissions are handled. It stays null if the launch intent had no
     * extras, which sends launchPreviousIntent down its fallback.
     */
    private Intent previousIntent;
    private static String previousIntentKey = "previous_intent";
    private TextView requestButton;
    private TextView startButton;
    private RelativeLayout guideLayout;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getExtras can return null, so it is checked before the lookup.
        if (intent != null && intent.getExtras() != null) {
            previousIntent = (Intent) intent.getExtras().get(previousIntentKey);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.guide_permission_layout);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        startButton = (TextView) findViewById(R.id.tv_guide_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });

        TextView agreement = (TextView) findViewById(R.id.agreement);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

        requestButton = (TextView) findViewById(R.id.tv_request);
        requestButton.setOnClickListener(requestClickListener);

        // A Russian locale skips the guide overlay, shows a second agreement text with clickable
        // links, and logs an event on each creation.
        if (CommonUtils.isRussianLocale()) {
            guideLayout.setVisibility(View.GONE);
            TextView agreement1 = (TextView) findViewById(R.id.agreement1);
            agreement1.setVisibility(View.VISIBLE);
            agreement1.setMovementMethod(LinkMovementMethod.getInstance());

            AnalyticsLogger.logEvent(getApplicationContext(), "user_is_ru");
        }
    }

    /**
     * The id switch reacts only to tv_request. After one request the listener is removed, so
     * further taps cannot issue another request.
     */
    private View.OnClickListener requestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_request:
                    requestRecordPermissions();
                    if (requestButton != null) {
                        requestButton.setOnClickListener(null);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (requestButton != null) {
            requestButton.setOnClickListener(null);
        }
        if (startButton != null) startButton.setOnClickListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity, which implements PermissionResultCallback, so the result reaches
        // onPermissionsGranted or onPermissionsDenied below.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        switch (requestCode) {
            // 100 must match the code in requestRecordPermissions; any other code is ignored.
            case 100:
                launchPreviousIntent();
                break;
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        switch (requestCode) {
            case 100:
                // When some permission can no longer be requested, a flag is stored under
                // pref_record_key in the acr_new_pref store. In either case the user gets a toast
                // and the flow still continues to the saved intent.
                boolean shouldShow = PermissionHelper.somePermissionPermanentlyDenied(this, permissions);
                if (shouldShow) {
                    PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_record_key", true);
                }
                ToastHelper.getInstance(this).show(getString(R.string.request_permission_record_refuse));
                launchPreviousIntent();
                break;
        }
    }

    private void launchPreviousIntent() {
        try {
            // setFlags replaces any flags on the saved intent with NO_ANIMATION alone. A null
            // previousIntent throws here, and the catch below handles it.
            previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            safedk_RequestPermissionsActivity_startActivity(this, previousIntent);
            // Do not add animation to this
            finish();
            // Called after finish, so this activity closes without a transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            // Any exception in the try block, such as a missing saved intent, sends the user to
            // MainActivity instead.
            safedk_RequestPermissionsActivity_startActivity(this, new Intent(RequestPermissionsActivity.this, MainActivity.class));
            finish();
        }
    }

    private void requestRecordPermissions() {
        // Request code 100 ties this request to the case 100 branches in both callback methods.
        PermissionHelper.requestPermissions(this, 100,
                PermissionHelper.requiredPermissions);
    }

    /**
     * Logs a debug line, skips a null intent, and otherwise starts the intent from the given
     * activity.
     */
    public static void safedk_RequestPermissionsActivity_startActivity(RequestPermissionsActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/main/RequestPermissionsActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
