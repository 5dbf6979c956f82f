/*
 * Collects the user's issue text and hands it to an email app as a new message addressed to a
 * fixed support recipient, with the app's version name as the subject. The back and submit buttons
 * share one click handler, which either closes the screen or builds and sends the mail intent.
 * Their listeners are set in bindViews and cleared again in onDestroy.
 */
package call.recorder.callrecorder.modules.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.util.CommonUtils;

import com.safedk.android.utils.Logger;

public class FeedBackActivity extends PermissionActivity implements View.OnClickListener {
    private EditText issueInput;
    private View backButton;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(call.recorder.automatic.acr.R.layout.activity_feedback);
        bindViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover the case where bindViews never ran, for example if setContentView
        // failed.
        if (backButton != null)
            backButton.setOnClickListener(null);
        if (submitButton != null)
            submitButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Both buttons use this activity as their listener, so the view id decides the action;
        // other ids are ignored.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.tv_submit) {
            sendFeedback();
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        issueInput = (EditText) findViewById(R.id.et_issue);
        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

    }

    private void sendFeedback() {
        try {
            // A missing Editable or null text becomes an empty string, so an empty field still
            // sends a body of just "\n".
            String content = null;
            Editable editable = issueInput.getText();
            if (editable != null) {
                content = editable.toString();
            }
            if (content == null) {
                content = "";
            }
            String body = new String(content + "\n");
            String[] address = {"support@mail.example"};

            Intent email = new Intent(Intent.ACTION_SENDTO);
            // A bare "mailto:" URI limits ACTION_SENDTO to mail apps; the recipient is supplied
            // through EXTRA_EMAIL instead of the URI.
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_EMAIL, address); //设置收件人地址
            email.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.getVersionName(this));    //设置邮件标题
            email.putExtra(Intent.EXTRA_TEXT, body);    //设置邮件内容
            // With no mail app installed, resolveActivity returns null and the tap silently does
            // nothing.
            if (email.resolveActivity(getPackageManager()) != null) {
                startActivityLogged(this, email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs the call before starting the activity; ignores a null intent.
    public static void startActivityLogged(FeedBackActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/settings/FeedBackActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
