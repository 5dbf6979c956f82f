/*
 * Runs a feedback screen for recording problems. It shows the device's manufacturer, model and
 * Android release, collects an issue description and, on submit, builds an ACTION_SEND email
 * intent. onCreate must run before a submit, because sendFeedbackEmail reads deviceInfo, the text
 * field and the checkbox that onCreate sets up. When the agree box is ticked and the call-record
 * log file exists, the log is attached as a FileProvider content Uri, with read permission granted
 * to the receiving app. Each submit also logs analytics events that record whether the log was
 * requested.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;

import java.io.File;
import java.util.Locale;

public class HelpSettingRecordingActivity extends PermissionActivity implements View.OnClickListener{

    String deviceInfo;
    private EditText issueEditText;
    private CheckBox agreeCheckBox;
    private TextView deviceInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_settings_recording);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_warning_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For example, MANUFACTURER "samsung", MODEL "SM-G960F" and release "10" give "Samsung
        // SM-G960F   10". The same string starts the email subject.
        String manufacturer = capitalizeFirst(android.os.Build.MANUFACTURER);
        deviceInfo = new String(manufacturer
                + " " + android.os.Build.MODEL + "   " + android.os.Build.VERSION.RELEASE );

        deviceInfoView = (TextView)findViewById(R.id.device_info_tv);
        deviceInfoView.setText(deviceInfo);

        issueEditText = (EditText)findViewById(R.id.et_issue);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        findViewById(R.id.tv_submit).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch( view.getId() ){
            case R.id.tv_submit:
                sendFeedbackEmail();
                break;
            default:
                break;
        }
    }

    /**
     * Any exception while building or starting the intent is printed and swallowed, so a failure
     * leaves the screen open with no message to the user.
     */
    private void sendFeedbackEmail(){
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            File logFile = new File(StoragePaths.getCallRecordLogPath(getApplicationContext()));

            emailIntent.setType("application/octet-stream");
            String[] mailto = { "feedback@mail.example" };
            // The subject is the device string followed by the network country in brackets, for
            // example "Samsung SM-G960F   10[Germany]". It ends in "[]" when no country is found.
            String subject = deviceInfo + "["+getNetworkCountryName()+"]";
            Editable issueEditable = issueEditText.getText();
            String issueDescription = "";
            if( issueEditable != null ){
                issueDescription = issueEditable.toString();
            }
            String body = new String( issueDescription + "\n");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

            // The checkbox decides both whether the log is attached and which of the two analytics
            // events is logged. The event is logged even when the log file does not exist.
            boolean needLog =  agreeCheckBox.isChecked();
            if (logFile != null && logFile.exists() && needLog) {
                // A file:// Uri would be refused on Android 7 and later, so the log is shared
                // through the app's FileProvider.
                Uri path = FileProvider.getUriForFile(getApplicationContext(), "call.recorder.automatic.acr.fileProvider", logFile);
                emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The analytics events are sent right after the chooser is launched, so they count
            // submit taps, not emails actually sent.
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.action_title_mail)));
            if( needLog) {
                AnalyticsLogger.logEvent(getApplicationContext(), "recording_issue_tips_true");
            }else
            {
                AnalyticsLogger.logEvent(getApplicationContext(), "recording_issue_tips_false");
            }
            AnalyticsLogger.logEvent(getApplicationContext(), "recording_issue_submit");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "samsung" becomes
     * "Samsung".
     */
    private String capitalizeFirst(String s) {
        StringBuffer buffer = new StringBuffer(s);
        buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
        return buffer.toString();
    }


    /**
     * Turns the network's ISO country code into a display name in the default locale. If that name
     * is empty, it uses the default locale's own country instead. It returns "" when the code is
     * null.
     */
    private String getNetworkCountryName(){
        String countryName = "";
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        if( countryCode != null ) {
            Locale locale = new Locale("", countryCode);
            countryName = locale.getDisplayCountry();
            if( TextUtils.isEmpty(countryName)){
                countryName = Locale.getDefault().getDisplayCountry();
            }
        }
        return countryName;
    }
}
