/*
 * Runs a two-round entry of a four-digit app-lock PIN. Digits tapped on an on-screen keypad fill
 * four indicator boxes, and each tap schedules a delayed handler message that masks the boxes and
 * checks the buffer. The first full entry is held as the candidate and the second must match it. A
 * match stores the PIN and sets the lock flag; a mismatch restarts at the first round. Leaving by
 * back, by the navigation icon or by destruction before success removes the lock flag when no PIN
 * has been stored yet.
 */
package call.recorder.callrecorder.modules.applock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.PermissionActivity;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplockCreatePasswordActivity extends PermissionActivity implements View.OnClickListener {

    private static String TAG = ApplockCreatePasswordActivity.class.getSimpleName();

    /**
     * Four indicator boxes in display order; box i shows the i-th entered digit, so the add order
     * below must match the layout order.
     */
    private List<TextView> passwordViews;
    /**
     * Digits of the round in progress, at most four; its size decides how many boxes are filled
     * and when checkPassword acts.
     */
    private List<String> passwordDigits;
    /**
     * Candidate PIN captured when the first round reaches four digits; the confirmation round is
     * compared against it, and it is what gets saved.
     */
    private String firstPassword;
    /**
     * False during the first entry and true during confirmation; ONCE sets it and ERROR clears it.
     */
    private boolean confirming = false;
    /**
     * Set once the PIN is saved; it stops a late handler message from saving twice and tells
     * onDestroy to keep the lock flag.
     */
    private boolean finished = false;
    /**
     * Rebuilt from passwordDigits on each addDigit. deleteDigit does not touch it, but the count
     * can only climb back to four through addDigit, so the value checkPassword reads at four
     * digits matches the buffer.
     */
    private String currentPassword = "";

    private TextView tipsView;

    /**
     * What-code of the refresh messages: addDigit sends it, the handler filters on it, and SUCCESS
     * removes pending ones by it.
     */
    private int messageWhat = 0;

    /**
     * Chooses only the prompt texts and whether a change event is logged on success.
     */
    private boolean resetMode = false;

    /**
     * Device account emails read in onCreate; on success the first one becomes the default
     * email_account_name if none is stored.
     */
    private ArrayList<String> emailAccounts;

    /**
     * Runs 300 ms after each digit tap: it redraws every filled box as '*', hiding the digit
     * addDigit briefly showed, then evaluates the buffer.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                int i = 0;
                for (TextView textView : passwordViews) {
                    if (i < passwordDigits.size()) {
                        textView.setBackgroundResource(R.drawable.ic_recorder_display_password_pressed);
                        textView.setText("*");
                        i++;
                    } else {
                        textView.setBackgroundResource(R.drawable.ic_recorder_display_password_normal);
                        textView.setText("");
                    }
                }
                // Each tap queues its own message, and each message re-reads the current buffer.
                // Example: the fourth digit and an ignored fifth tap within 300 ms queue two
                // checks; in the first round the first check returns ONCE and clears the digits,
                // so the second sees zero digits and returns CONTINUE.
                updateState(checkPassword(currentPassword));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_create_password_layout);
        resetMode = getIntent().getBooleanExtra("is_reset_password", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tv_title = toolbar.findViewById(R.id.toolbar_title);
        tv_title.setText(R.string.app_lock_activity_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DEBUG)
                    Log.d(TAG, " ApplockCreatePasswordActivity setNavigationOnClickListener()");
                if (TextUtils.isEmpty((String) PreferenceStore.getValue(ApplockCreatePasswordActivity.this, "password", ""))) {
                    PreferenceStore.removeValue(ApplockCreatePasswordActivity.this, "is_lock_app");
                }
                finish();
            }
        });
        // Read here so the success path does not have to query accounts itself.
        emailAccounts = CommonUtils.getAccountEmails(this);
        initPasswordViews();
        initKeypad();
    }

    private void initKeypad() {
        findViewById(R.id.number_0).setOnClickListener(this);
        findViewById(R.id.number_1).setOnClickListener(this);
        findViewById(R.id.number_2).setOnClickListener(this);
        findViewById(R.id.number_3).setOnClickListener(this);
        findViewById(R.id.number_4).setOnClickListener(this);
        findViewById(R.id.number_5).setOnClickListener(this);
        findViewById(R.id.number_6).setOnClickListener(this);
        findViewById(R.id.number_7).setOnClickListener(this);
        findViewById(R.id.number_8).setOnClickListener(this);
        findViewById(R.id.number_9).setOnClickListener(this);

        findViewById(R.id.number_del).setOnClickListener(this);
        findViewById(R.id.number_none).setOnClickListener(this);
        tipsView = findViewById(R.id.app_lock_tips);
        if (resetMode) {
            tipsView.setText(getResources().getString(R.string.app_lock_reset_password_once));
        } else {
            tipsView.setText(getResources().getString(R.string.app_lock_first_set_password_text));
        }

    }

    /**
     * Digit list starts empty; only the four boxes are fixed here.
     */
    private void initPasswordViews() {
        passwordDigits = new ArrayList<>();
        passwordViews = new ArrayList<>(4);
        passwordViews.add((TextView) findViewById(R.id.enter_password_1));
        passwordViews.add((TextView) findViewById(R.id.enter_password_2));
        passwordViews.add((TextView) findViewById(R.id.enter_password_3));
        passwordViews.add((TextView) findViewById(R.id.enter_password_4));
    }


    @Override
    public void onBackPressed() {
        if (DEBUG) Log.d(TAG, " ApplockCreatePasswordActivity onBackPressed()");
        if (TextUtils.isEmpty((String) PreferenceStore.getValue(this, "password", ""))) {
            PreferenceStore.removeValue(this, "is_lock_app");
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Skipped after success; otherwise the same empty-password check as the back paths runs,
        // so destruction by any route leaves the flag consistent.
        if (!finished) {
            if (TextUtils.isEmpty((String) PreferenceStore.getValue(this, "password", ""))) {
                PreferenceStore.removeValue(this, "is_lock_app");
            }
        }
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_0:
            case R.id.number_1:
            case R.id.number_2:
            case R.id.number_3:
            case R.id.number_4:
            case R.id.number_5:
            case R.id.number_6:
            case R.id.number_7:
            case R.id.number_8:
            case R.id.number_9:
                // The button view itself is passed because the digit appended is taken from its
                // text.
                addDigit((TextView) v);
                break;
            case R.id.number_del:
                deleteDigit();
                break;
        }
    }

    /**
     * ONCE means the first round is complete, SUCCESS that the confirmation matched, ERROR that it
     * did not, and CONTINUE that fewer than four digits are present.
     */
    enum PasswordCheckResult {
        ONCE, SUCCESS, ERROR, CONTINUE
    }

    private void addDigit(TextView tv) {
        // A tap beyond four digits adds nothing but still redraws the boxes and schedules another
        // check.
        if (passwordDigits.size() < 4) {
            passwordDigits.add(tv.getText().toString());
        }
        int i = 0;
        for (TextView textView : passwordViews) {
            if (i < passwordDigits.size()) {
                textView.setBackgroundResource(R.drawable.ic_recorder_display_password_pressed);
                // Only the newest digit is shown in clear until the delayed refresh masks it.
                // Example: after tapping 3 then 7 the boxes read "*", "7", "", "".
                if ((passwordDigits.size() - 1) == i) {
                    textView.setText(passwordDigits.get(i));
                } else {
                    textView.setText("*");
                }
                i++;
            } else {
                textView.setBackgroundResource(R.drawable.ic_recorder_display_password_normal);
                textView.setText("");
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String pwDigit : passwordDigits) {
            stringBuffer.append(pwDigit);
        }
        currentPassword = stringBuffer.toString();
        refreshHandler.sendEmptyMessageDelayed(messageWhat, 300);
    }

    /**
     * Has a side effect in the first round: it stores the candidate. Example: 1234 in round one
     * gives ONCE; 1243 in round two then gives ERROR, while 1234 gives SUCCESS.
     */
    private PasswordCheckResult checkPassword(String password) {
        if (passwordDigits.size() == 4) {
            if (confirming) {
                if (TextUtils.equals(password, firstPassword)) {
                    return PasswordCheckResult.SUCCESS;
                }
                return PasswordCheckResult.ERROR;
            } else {
                firstPassword = password;
                return PasswordCheckResult.ONCE;
            }
        } else {
            return PasswordCheckResult.CONTINUE;
        }
    }

    private void updateState(PasswordCheckResult result) {
        switch (result) {
            case CONTINUE:
                break;
            case SUCCESS:
                // Guards against a second queued message that also sees a matching buffer before
                // finish takes effect.
                if (finished) {
                    break;
                }
                refreshHandler.removeMessages(messageWhat);
                Toast.makeText(this, getResources().getString(R.string.app_lock_create_password_success), Toast.LENGTH_SHORT).show();
                this.finished = true;
                PreferenceStore.putValue(this, "password", firstPassword);
                PreferenceStore.putValue(this, "is_lock_app", true);
                // The default email is written only when none is stored and at least one account
                // was found.
                if (TextUtils.isEmpty((String) PreferenceStore.getValue(this, "email_account_name", ""))) {
                    if (emailAccounts != null && !emailAccounts.isEmpty()) {
                        if (DEBUG) Log.d(TAG, "set applock password success, save default email account : " + emailAccounts.get(0));
                        PreferenceStore.putValue(this, "email_account_name", emailAccounts.get(0));
                    }
                }
                if (resetMode) {
                    AnalyticsLogger.logEvent(this, "setting_password_changed");
                }

                finish();
                break;
            case ERROR:
                // Back to round one; firstPassword is kept but is overwritten by the next ONCE.
                confirming = false;
                passwordDigits.clear();
                for (TextView textView : passwordViews) {
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.ic_recorder_display_password_normal);
                }
                if (resetMode) {
                    tipsView.setText(getResources().getString(R.string.app_lock_reset_password_once));
                } else {
                    tipsView.setText(getResources().getString(R.string.app_lock_first_set_password_text));
                }
                Toast.makeText(this, getResources().getString(R.string.app_lock_create_password_failed), Toast.LENGTH_SHORT).show();
                break;
            case ONCE:
                // Switches to confirmation and empties the buffer so the second entry starts at
                // box 0.
                confirming = true;
                passwordDigits.clear();
                for (TextView textView : passwordViews) {
                    textView.setText("");
                    textView.setBackgroundResource(R.drawable.ic_recorder_display_password_normal);
                }
                if (resetMode) {
                    tipsView.setText(getResources().getString(R.string.app_lock_reset_password_second));
                } else {
                    tipsView.setText(getResources().getString(R.string.app_lock_re_set_password_text));
                }
                break;
        }
    }

    private void deleteDigit() {
        // Nothing to delete on an empty buffer.
        if (passwordDigits.size() == 0) {
            return;
        }
        // The last filled box sits at index size - 1; with three digits, box index 2 is cleared
        // before the digit is removed.
        TextView lastTextView = passwordViews.get(passwordDigits.size() - 1);
        lastTextView.setText("");
        lastTextView.setBackgroundResource(R.drawable.ic_recorder_display_password_normal);
        passwordDigits.remove(passwordDigits.size() - 1);
    }

    /**
     * Gates the Log.d calls in this class.
     */
    private static boolean DEBUG = false;
}
