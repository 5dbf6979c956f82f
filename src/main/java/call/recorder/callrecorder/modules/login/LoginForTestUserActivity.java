package call.recorder.callrecorder.modules.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.ToolbarActivity;
import call.recorder.callrecorder.modules.event.LoginApiFailedEvent;
import call.recorder.callrecorder.modules.event.LoginApiSucceedEvent;
import call.recorder.callrecorder.modules.event.LoginSuccessEvent;
import call.recorder.callrecorder.network.ServiceAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hidden login for test accounts, opened by a long press on the About page when nobody is
 * logged in. The area code and number are sent straight to the server log-in, without an SMS
 * code; the server decides whether the account is accepted. The result arrives as
 * LoginApiSucceedEvent or LoginApiFailedEvent, as for LoginActivity.
 */
public class LoginForTestUserActivity extends ToolbarActivity {

    private EditText areaInput;
    private EditText numberInput;
    private TextView loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_for_test_user);

        setUpToolbar(R.string.login_test_user_title);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        areaInput = (EditText) findViewById(R.id.et_area);
        numberInput = (EditText) findViewById(R.id.et_number);
        loginButton = (TextView) findViewById(R.id.tv_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String area = areaInput.getText().toString().trim();
                String number = numberInput.getText().toString().trim();
                if (TextUtils.isEmpty(area) || TextUtils.isEmpty(number)) {
                    Toast.makeText(LoginForTestUserActivity.this, getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!area.startsWith("+")) {
                    area = "+" + area;
                }
                // Same keys as LoginActivity.saveLoginInfo; a failed log-in clears them again.
                MmkvPrefs.put("pref_login_uid", area + number);
                MmkvPrefs.put("pref_login_area", area);
                MmkvPrefs.put("pref_login_number", number);
                loginButton.setEnabled(false);
                ServiceAccountManager.getInstance(getApplicationContext()).bindOrderInfo2("login");
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginApiSucceedEvent(LoginApiSucceedEvent event) {
        Toast.makeText(this, getString(R.string.text_login_succeed), Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new LoginSuccessEvent());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginApiFailedEvent(LoginApiFailedEvent event) {
        MmkvPrefs.put("pref_login_uid", "");
        MmkvPrefs.put("pref_login_area", "");
        MmkvPrefs.put("pref_login_number", "");
        loginButton.setEnabled(true);
        Toast.makeText(this, getString(R.string.login_test_user_failed), Toast.LENGTH_SHORT).show();
    }
}
