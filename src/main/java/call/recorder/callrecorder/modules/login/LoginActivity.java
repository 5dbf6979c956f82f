/*
 * Runs phone-number sign-in across six panels (number entry, SMS code, voice code, verifying
 * spinner, error, done); each show method sets all six so that exactly one is visible. A
 * remote-config value picks the code route: 0 uses Firebase phone auth through
 * verificationCallbacks, and 1 posts signed form requests to the ApiConfig URLs with OkHttp on an
 * RxJava io thread, then reads the Gson replies on the main thread. Both routes, and the
 * voice-code path, end in saveLoginInfo, after which the LoginApi EventBus events close the screen
 * or show a failure dialog. One Handler drives both 60-second resend countdowns, which share
 * countdownSeconds, and lastRequestTime enforces one minute between code requests.
 */
package call.recorder.callrecorder.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.RequestCodeInfo;
import call.recorder.callrecorder.dao.entity.RequestCodeInfos;
import call.recorder.callrecorder.dao.entity.VerifyCodeInfo;
import call.recorder.callrecorder.dao.entity.VerifyCodeInfos;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.CodePointDecoder;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.event.ChooseAreaEvent;
import call.recorder.callrecorder.modules.event.LoginApiFailedEvent;
import call.recorder.callrecorder.modules.event.LoginApiSucceedEvent;
import call.recorder.callrecorder.modules.event.LoginSuccessEvent;
import call.recorder.callrecorder.modules.settings.FeedBackActivity;
import call.recorder.callrecorder.network.ApiConfig;
import call.recorder.callrecorder.network.ServiceAccountManager;

import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.SystemInfoReporter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.PhoneNumberHelper;
import call.recorder.callrecorder.util.PermissionHelper2;

import com.cipher.CipherHelper;
import com.cipher.CipherUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.safedk.android.utils.Logger;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Also receives permission results through PermissionHelper2's callback interface. Request code
 * 1003 is the one this activity issues and acts on.
 */
public class LoginActivity extends AppCompatActivity implements PermissionHelper2.PermissionCallback {

    private Toolbar toolbar;

    /**
     * The six panel roots below are swapped by showInputNumber, showCodeInput, showVoiceCodeInput,
     * showVerifying, showError and showDoneLayout. Each of these sets the visibility of all six
     * panels, so whichever ran last decides what the user sees.
     */
    private RelativeLayout inputNumberLayout;
    private LinearLayout areaLayout;
    private TextView areaText;
    private TextView flagText;
    private EditText phoneInput;
    private TextView nextButton;

    private RelativeLayout codeLayout;
    private TextView codeContinue;
    private LinearLayout voiceTipsLayout;
    private TextView voiceTipsText;

    private RelativeLayout voiceCodeLayout;
    private TextView voiceCodeHint;
    private TextView voiceCodeHint2;
    private EditText voiceCodeInput;
    private TextView voiceCodeContinue;
    private TextView voiceRecaptureText;

    private RelativeLayout verifyingLayout;
    private ImageView verifyingImage;
    private Animation loadingAnimation;

    private RelativeLayout errorLayout;
    private TextView errorContinue;
    private TextView errorReason;

    private RelativeLayout doneLayout;

    /**
     * Raw country entries from the country_codes_array resource, split on '#'. onCreate copies
     * field 2 into countryCodes and field 3 into countryLabels at the same index, so
     * showInputNumber can map a stored searched-country value to area text by position.
     */
    private String[] countryCodeArray;
    private ArrayList<String> countryCodes = new ArrayList<>();
    private ArrayList<String> countryLabels = new ArrayList<>();

    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    /**
     * Set only in onCodeSent. Under login method 0 the continue button does nothing while this is
     * still empty, so a manual code cannot be checked before Firebase reports that the code was
     * sent.
     */
    private String verificationId;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Time of the last accepted code request, in milliseconds. It starts at 0, so on the first
     * click the elapsed value equals the current epoch time and the 60000 ms check always passes.
     * After a request made at time T, clicks before T+60000 only show the limit toast.
     */
    private Long lastRequestTime = 0L;
    /**
     * Shared by the SMS countdown (message 0) and the voice countdown (message 2). Starting either
     * one resets it to 60, so the two cannot run separate counts at the same time.
     */
    private int countdownSeconds = 60;
    /**
     * True when Firebase verified the code without user entry. It is sent as is_auto_verify with
     * the sign-in analytics, and the manual continue path resets it to false before signing in.
     */
    private boolean autoVerified = false;
    private String phoneNumber;
    private String areaCode;
    /**
     * Device number and area code that PhoneNumberHelper.loadDeviceDefaultNumber stored in
     * MmkvPrefs. These are refreshed only in showInputNumber. A typed number that matches both
     * skips the confirm dialog.
     */
    private String savedPhoneNumber;
    private String savedAreaCode;
    private String enteredCode;
    private EditText codeInput;
    private TextView recaptureText;
    /**
     * Kept so that showCodeInput can remove the previous watcher before adding a new one. Without
     * this, each visit would stack another listener on codeInput.
     */
    private TextWatcher codeWatcher;
    /**
     * Time the Firebase verification started. onCodeSent and signInWithCredential subtract it from
     * the current time to report durations in milliseconds.
     */
    private long codeRequestTime;
    /**
     * fullNumber is area code plus typed digits, taken at the next click. formattedNumber starts
     * as the same value and is then replaced by the text shown in the invalid or confirm dialog.
     * Both are encrypted into the analytics descriptions.
     */
    private String fullNumber;
    private String formattedNumber;

    /**
     * voiceRequested turns true only after a resend through recaptureText, so the voice-code tips
     * can appear only when that second SMS countdown ends. failSmsShown makes the fail_sms_show
     * event fire at most once per activity instance.
     */
    private boolean voiceRequested = false;
    private boolean failSmsShown = false;

    /**
     * Firebase reports each phone-verification outcome here on the activity's behalf. onCodeSent
     * stores the id used for manual entry, onVerificationCompleted signs in with an auto-retrieved
     * credential, and onVerificationFailed maps the exception to a message and analytics code.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            AppLog.logErrorMessage("onVerificationCompleted()");
            AnalyticsLogger.logEvent(LoginActivity.this, "auto_fill_code_fb");

            // The code is written into the field before the button is disabled below. Setting the
            // text fires codeWatcher, which enables continue for a 6-character code, so this order
            // leaves the button disabled while the automatic sign-in runs.
            if (codeInput != null && credential != null) {
                codeInput.setText(credential.getSmsCode());
            }

            if (codeContinue != null) {
                codeContinue.setEnabled(false);
            }

            autoVerified = true;

            // Switches to the verifying panel after one second while the sign-in below runs. If
            // the sign-in fails first, showError removes this pending message, so the spinner
            // cannot cover the error panel.
            countdownHandler.sendEmptyMessageDelayed(1, 1000);

            signInWithCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Failures go to SystemInfoReporter with code 1, while the analytics event uses the
            // finer 1001 to 1004 codes chosen below.
            AppLog.logErrorMessage("onVerificationFailed() : " + (e == null ? null : e.toString()));
            SystemInfoReporter.reportSystemInfo(areaCode, 1, e == null ? null : e.toString());

            String errorMsg;
            int errorCode;

            // The exception type picks both text and code. Network failure gives 1001, too many
            // requests gives 1002, and invalid credentials (for example a malformed number) gives
            // 1003 with the number/area message. Anything else, including null, gives 1004 with
            // the generic message.
            if (e instanceof FirebaseNetworkException) {
                errorMsg = getString(R.string.text_login_firebase_code_verification_failed_network_error);
                errorCode = 1001;
            } else if (e instanceof FirebaseTooManyRequestsException) {
                errorMsg = getString(R.string.text_login_firebase_code_verification_failed);
                errorCode = 1002;
            } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
                errorMsg = getString(R.string.text_login_firebase_num_area_null);
                errorCode = 1003;
            } else {
                errorMsg = getString(R.string.text_login_firebase_code_verification_failed);
                errorCode = 1004;
            }

            showError(errorMsg, 1);

            Bundle bundle = new Bundle();
            bundle.putString("type", "" + errorCode);
            AnalyticsLogger.logEvent(LoginActivity.this, "fail_code_fb", bundle);
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            AppLog.logErrorMessage("onCodeSent()");

            // Time from startPhoneVerification to this callback. For example, a start at 10000 ms
            // and a callback at 13500 ms log "3500" as start_code_sent_duration.
            long elapsed = System.currentTimeMillis() - codeRequestTime;
            Bundle bundle = new Bundle();
            bundle.putString("start_code_sent_duration", "" + elapsed);
            AnalyticsLogger.logEvent(LoginActivity.this, "get_code_fb", bundle);

            // The outer field is named explicitly because the parameter shadows it. Without the
            // qualifier, the id needed later by signInWithSmsCode would be dropped.
            LoginActivity.this.verificationId = verificationId;
            resendToken = token;
        }
    };

    // 0: SMS code countdown, 1: show verifying, 2: voice code countdown
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages 0 and 2 re-post themselves once per second while countdownSeconds is above
            // zero. Starting from 60, the label shows 60s, 59s, … 1s, and on the 61st tick the
            // count is 0, so the resend label shows and posting stops. removeMessages first drops
            // any duplicate, so a second sendEmptyMessage does not double the speed.
            switch (msg.what) {
                case 0:
                    countdownHandler.removeMessages(0);
                    updateRecaptureText();
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(0, 1000L);
                    }
                    break;
                case 1:
                    countdownHandler.removeMessages(1);
                    showVerifying();
                    break;
                case 2:
                    countdownHandler.removeMessages(2);
                    updateVoiceRecaptureText();
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(2, 1000L);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // Panning instead of resizing keeps the panel layouts fixed and moves the window so that
        // the focused input stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Registered here and removed only in onDestroy, so ChooseAreaEvent and the LoginApi
        // events are received for the activity's whole lifetime, including while it is paused.
        registerEventBus();

        // The page-shown event carries the second '.'-separated part of the stored subscription
        // order id, encrypted with the key from CipherUtils. For an order id "A.B.C" it encrypts
        // "B". With no order id, or one without a dot, description is empty. timestamp is always
        // the current epoch milliseconds.
        Bundle bundle = new Bundle();
        String orderId = MmkvPrefs.get("pref_subs_order_id", "");
        if (!TextUtils.isEmpty(orderId)) {
            String[] split = orderId.split("\\.");
            if (split.length > 1) {
                String encrypted = CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encrypted);
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            } else {
                bundle.putString("description", "");
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            }
        } else {
            bundle.putString("description", "");
            bundle.putString("timestamp", "" + System.currentTimeMillis());
        }
        AnalyticsLogger.logEvent(this, "show_login_page", bundle);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        TextView titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.loginin));

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each entry must have at least four '#'-separated fields, or indexing parts[3] throws and
        // onCreate fails.
        countryCodeArray = getResources().getStringArray(R.array.country_codes_array);
        for (int i = 0; i < countryCodeArray.length; i++) {
            String[] parts = countryCodeArray[i].split("#");
            countryCodes.add(parts[2]);
            countryLabels.add(parts[3]);
        }

        inputNumberLayout = findViewById(R.id.input_number_layout);
        areaLayout = findViewById(R.id.input_number_area_layout);
        areaText = findViewById(R.id.input_number_area_text);
        flagText = findViewById(R.id.input_number_flag_text);
        phoneInput = findViewById(R.id.input_number_num);
        nextButton = findViewById(R.id.input_number_next_btn);

        codeLayout = findViewById(R.id.input_code_layout);
        voiceTipsLayout = findViewById(R.id.voice_tips_layout);
        voiceTipsText = findViewById(R.id.tv_voice_tips);
        codeContinue = findViewById(R.id.input_code_continue);

        voiceCodeLayout = findViewById(R.id.input_voice_code_layout);
        voiceCodeHint = findViewById(R.id.input_voice_code_hint);
        voiceCodeHint2 = findViewById(R.id.input_voice_code_hint2);
        voiceCodeInput = findViewById(R.id.input_voice_code_et);
        voiceRecaptureText = findViewById(R.id.voice_recapture_tv);
        voiceCodeContinue = findViewById(R.id.input_voice_code_continue);

        verifyingLayout = findViewById(R.id.verifying_layout);
        verifyingImage = findViewById(R.id.verifying_image);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_center_rotate_anim);

        errorLayout = findViewById(R.id.error_layout);
        errorContinue = findViewById(R.id.error_continue);
        errorReason = findViewById(R.id.error_reason);

        doneLayout = findViewById(R.id.done_layout);

        // Next is enabled only for 6 to 13 typed characters. For example, "12345" keeps it gray
        // and disabled, "123456" enables it, and 14 characters disable it again. The area code is
        // not counted.
        phoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s != null) {
                    int length = s.length();
                    if (length >= 6 && length <= 13) {
                        nextButton.setEnabled(true);
                        nextButton.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));
                    }
                }
            }
        });

        // Sets the starting state for an empty field, because the watcher runs only after the text
        // changes.
        nextButton.setEnabled(false);
        nextButton.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));

        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click path checks the one-minute limit, then the number shape, then
                // validity. A number that matches the saved device number goes straight to
                // requestVerificationCode, and any other number goes through the confirm dialog.
                // Empty number or area makes the click do nothing.
                phoneNumber = phoneInput.getText().toString();
                areaCode = areaText.getText().toString();

                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
                    AnalyticsLogger.logEvent(LoginActivity.this, "click_login_next");

                    fullNumber = areaCode + phoneNumber;
                    formattedNumber = fullNumber;

                    // Same one-minute guard as both resend links. With lastRequestTime at 100000
                    // and a click at 130000, elapsed is 30000 ms, so only the toast and its
                    // analytics event happen.
                    long elapsed = System.currentTimeMillis() - lastRequestTime;
                    if (elapsed < 60000L) {
                        AnalyticsLogger.logEvent(LoginActivity.this, "login_toast_try_60s");
                        ToastCompat.makeText(LoginActivity.this, getResources().getString(R.string.login_limit_last_time_tips), 0).show();
                        return;
                    }

                    // A number that begins with 0, or repeats the area digits, opens the issue
                    // dialog. For example, area "+44" with typed "44…" is caught because "+44"
                    // with '+' removed is "44". From the issue dialog the user can still continue
                    // to the confirm dialog.
                    if (!phoneNumber.startsWith("0") && !phoneNumber.startsWith(areaCode.replace("+", ""))) {
                        if (isPhoneNumberValid()) {
                            AppLog.logErrorMessage("next  click   " + phoneNumber + "   " + areaCode + "    " + savedPhoneNumber + "   " + savedAreaCode);
                            // Equality with the saved device number and area skips confirmation.
                            // Any difference, including a changed area code, shows
                            // showNumberConfirmDialog first.
                            if (TextUtils.equals(phoneNumber, savedPhoneNumber) && TextUtils.equals(areaCode, savedAreaCode)) {
                                requestVerificationCode();
                            } else {
                                showNumberConfirmDialog();
                            }
                            // Logged after the dialog is shown or the request is started. The
                            // confirm and invalid dialogs can replace formattedNumber before this
                            // line runs.
                            logLoginNextClick(fullNumber, formattedNumber);
                        } else {
                            showInvalidNumberDialog();
                        }
                    } else {
                        showNumberIssueDialog();
                    }
                }
            }
        });

        // Reads json_login_method again on each click, so the route follows the current remote
        // config. Values other than 0 or 1 do nothing. The try/catch keeps a failing remote-config
        // or Firebase call from crashing the click handler.
        codeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    enteredCode = codeInput.getText().toString();
                    if (!TextUtils.isEmpty(enteredCode)) {
                        RemoteConfigManager manager = RemoteConfigManager.getInstance();
                        int loginMethod = (int) manager.getRemoteConfig().getLong("json_login_method");

                        if (loginMethod == 0) {
                            if (!TextUtils.isEmpty(verificationId) && !TextUtils.isEmpty(enteredCode)) {
                                showVerifying();
                                AnalyticsLogger.logEvent(LoginActivity.this, "manu_fill_code_continue_fb");
                                // Reset so that the sign-in analytics record a manual entry, even
                                // if an earlier automatic attempt set the flag.
                                autoVerified = false;
                                signInWithSmsCode(verificationId, enteredCode);
                            }
                        } else if (loginMethod == 1) {
                            if (!TextUtils.isEmpty(enteredCode)) {
                                showVerifying();
                                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
                                    AnalyticsLogger.logEvent(LoginActivity.this, "fill_code_continue_twilio");
                                    // Under method 1 the code is checked by the server, so no
                                    // verificationId is needed. The verifying panel stays up until
                                    // the result handler moves on.
                                    verifyTwilioSms(areaCode, phoneNumber, enteredCode);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Voice codes are always checked through verifyTwilioSms, whatever json_login_method says.
        // Unlike the SMS panel, this button has no length gate.
        voiceCodeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredCode = voiceCodeInput.getText().toString();
                if (!TextUtils.isEmpty(enteredCode)) {
                    showVerifying();
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
                        AnalyticsLogger.logEvent(LoginActivity.this, "enter_voice_code_continue");
                        verifyTwilioSms(areaCode, phoneNumber, enteredCode);
                    }
                }
            }
        });

        // Starts a voice-code request for the number already entered. It also fills hint2 with the
        // formatted number, starts countdown message 2 from 60, and opens the voice panel. Nothing
        // happens if the number or area was cleared, for example after the error panel's continue.
        voiceTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) {
                    return;
                }

                AnalyticsLogger.logEvent(LoginActivity.this, "fail_sms_click");

                requestVoiceCode(areaCode, phoneNumber);

                if (voiceCodeHint2 != null) {
                    String formattedNum = PhoneNumberHelper.formatNumber(phoneNumber, areaCode);
                    String hint2Text = getResources().getString(R.string.login_input_voice_code_hint2, formattedNum);
                    voiceCodeHint2.setText(hint2Text);
                }

                countdownSeconds = 60;
                countdownHandler.sendEmptyMessage(2);

                showVoiceCodeInput();
            }
        });

        // Clearing phoneNumber makes showInputNumber take its first branch and refill the field
        // from the saved device number when one exists.
        errorContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = "";
                areaCode = "";
                showInputNumber();
            }
        });

        showInputNumber();

        // Found after showInputNumber has run, which is possible because showInputNumber does not
        // touch codeInput. The verification callbacks and showCodeInput both check it for null.
        codeInput = findViewById(R.id.input_code_et);
        recaptureText = findViewById(R.id.recapture_tv);
        // The handler clears recaptureText's clickable state while the countdown runs, so this
        // fires after the countdown ends. countdownSeconds is reset before the one-minute check,
        // and requestVerificationCode restarts it. Setting voiceRequested afterwards lets the
        // voice tips appear when this second countdown reaches zero.
        recaptureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(LoginActivity.this, "click_login_next");
                countdownSeconds = 60;

                long elapsed = System.currentTimeMillis() - lastRequestTime;
                if (elapsed < 60000L) {
                    AnalyticsLogger.logEvent(LoginActivity.this, "login_toast_try_60s");
                    ToastCompat.makeText(LoginActivity.this, getResources().getString(R.string.login_limit_last_time_tips), 0).show();
                    return;
                }

                requestVerificationCode();
                voiceRequested = true;
            }
        });

        // Resend for the voice panel, with the same one-minute guard. It re-requests the voice
        // code, refreshes the hint with the formatted number, and restarts message 2 from 60. It
        // checks only the time since the last SMS or Firebase request, because requestVoiceCode
        // does not update lastRequestTime.
        voiceRecaptureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownSeconds = 60;

                long elapsed = System.currentTimeMillis() - lastRequestTime;
                if (elapsed < 60000L) {
                    AnalyticsLogger.logEvent(LoginActivity.this, "login_toast_try_60s");
                    ToastCompat.makeText(LoginActivity.this, getResources().getString(R.string.login_limit_last_time_tips), 0).show();
                    return;
                }

                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
                    requestVoiceCode(areaCode, phoneNumber);
                    if (voiceCodeHint2 != null) {
                        String formattedNum = PhoneNumberHelper.formatNumber(phoneNumber, areaCode);
                        String hint2Text = getResources().getString(R.string.login_input_voice_code_hint2, formattedNum);
                        voiceCodeHint2.setText(hint2Text);
                    }
                    countdownSeconds = 60;
                    countdownHandler.sendEmptyMessage(2);
                }
            }
        });

        // The permission request is posted 100 ms later on the countdown handler. onDestroy's
        // removeCallbacksAndMessages(null) also cancels it if the activity closes first.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginActivity.this.requestPhonePermission();
            }
        }, 100L);

        // Colors the area word inside the voice hint. If the word is not found, the span starts at
        // 0. For example, with a 40-character hint and the word at index 10 with length 8,
        // characters 10 to 18 are colored.
        String hintText = getResources().getString(R.string.login_input_voice_code_hint);
        SpannableString spannableString = new SpannableString(hintText);

        int targetStart = hintText.indexOf(getResources().getString(R.string.login_input_voice_code_hint_area));
        if (targetStart == -1) {
            targetStart = 0;
        }

        int originalLength = getResources().getString(R.string.login_input_voice_code_hint).length();
        int adjustedEnd = getResources().getString(R.string.login_input_voice_code_hint_area).length() + targetStart;

        // When the span would reach or pass the end of the hint, for example when the word is
        // missing and is at least as long as the hint, the plain text is shown and no span is set.
        if (adjustedEnd >= originalLength) {
            voiceCodeHint.setText(hintText);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), targetStart, adjustedEnd, 33);
            voiceCodeHint.setText(spannableString);
        }

        voiceTipsText.getPaint().setFlags(8);
        voiceTipsText.getPaint().setAntiAlias(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the keyboard opened for codeInput, so it does not stay up over the next screen. The
     * voice-code field is not handled here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null && codeInput != null) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    /**
     * Removing all callbacks stops both countdowns, a pending message 1, and the delayed
     * permission request, so none of them touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();

        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }

        if (phoneInput != null) {
            phoneInput.addTextChangedListener(null);
        }
    }

    /**
     * Only the SMS code panel steps back to number entry. From the voice, error, verifying or done
     * panels, back runs the normal activity back behavior.
     */
    @Override
    public void onBackPressed() {
        if (codeLayout != null && codeLayout.getVisibility() == View.VISIBLE) {
            showInputNumber();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When request 1011 returns with phone permissions granted, showInputNumber runs again so it
     * can load and prefill the device number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1011 &&
                PermissionHelper.hasPermissions(getApplicationContext(), PermissionGroups.phonePermissions)) {
            showInputNumber();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper2.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    /**
     * After request 1003, storage is migrated if storage access is now held. The number panel is
     * refreshed if phone access is held, because only then can showInputNumber read the device
     * number.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1003) {
            if (PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)) {
                StoragePaths.migrateStorage(this);
            }

            if (PermissionHelper.hasPermissions(getApplicationContext(), PermissionGroups.phonePermissions)) {
                showInputNumber();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Acts only for 1003 and only when PermissionHelper2 reports a denial for good. It then sets
        // the record preference and flags storage and call denial separately.
        if (requestCode == 1003 && PermissionHelper2.somePermissionPermanentlyDenied(this, perms)) {
            PreferenceStore.putValue(getApplicationContext(), "acr_new_pref", "pref_record_key", Boolean.valueOf(true));

            // Each flag is set only while its group is still missing after the permanent denial.
            // Nothing in this activity clears them.
            if (!PermissionHelper2.hasPermissions(getApplicationContext(), PermissionGroups.storagePermissions)) {
                MmkvPrefs.put("boolean_storage_denied", true);
            }

            if (!PermissionHelper2.hasPermissions(getApplicationContext(), PermissionGroups.phonePermissions)) {
                MmkvPrefs.put("boolean_call_denied", true);
            }
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The area text falls back to "+1" when nothing is stored. If the stored label cannot be
     * decoded, CodePointDecoder's NumberFormatException is swallowed and the raw label is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseAreaEvent(ChooseAreaEvent event) {
        if (areaText != null) {
            areaText.setText(MmkvPrefs.get("preferences_country_area", "+1"));
        }

        if (flagText != null) {
            String label = MmkvPrefs.get("preferences_country_label", "");
            try {
                label = CodePointDecoder.decodeCodePoints(label);
            } catch (NumberFormatException ignored) {
            }
            flagText.setText(label);
        }
    }

    /**
     * Final step of a successful verification: after saveLoginInfo the verifying panel stays up
     * until this event or the failure event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginApiSucceedEvent(LoginApiSucceedEvent event) {
        AnalyticsLogger.logEvent(this, "login_api_succeed");
        onLoginSucceeded();
    }

    /**
     * Clears the three login preferences that saveLoginInfo wrote, so a failed server login leaves
     * no stored identity. Touching outside does not dismiss the dialog. Both buttons end by
     * finishing the activity, and the feedback button first opens FeedBackActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginApiFailedEvent(LoginApiFailedEvent event) {
        AnalyticsLogger.logEvent(this, "login_api_failed_dialog_show");

        MmkvPrefs.put("pref_login_uid", "");
        MmkvPrefs.put("pref_login_area", "");
        MmkvPrefs.put("pref_login_number", "");

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_api_failed, null);
        ImageView closeIcon = dialogView.findViewById(R.id.iv_close);
        TextView feedbackButton = dialogView.findViewById(R.id.tv_yes);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoginActivity.this.finish();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivitySafely(LoginActivity.this, new Intent(LoginActivity.this, FeedBackActivity.class));
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Every failure route lands here, so it also stops the spinner animation and logs
     * show_error_layout with the encrypted numbers. The errorCode argument is not passed on.
     */
    private void showError(String message, int errorCode) {
        inputNumberLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        voiceCodeLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorReason.setText(message);
        verifyingLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        stopVerifyAnimation();
        // Drops a delayed "show verifying" posted by onVerificationCompleted. Otherwise it could
        // replace this error panel about a second later.
        countdownHandler.removeMessages(1);

        logErrorLayoutShown(fullNumber, formattedNumber);
    }

    /**
     * Shows number entry and picks what to prefill, in order: the saved device number when nothing
     * is typed, the saved area when the typed number equals the saved one, the stored searched
     * country, and otherwise the device's country code. Each branch then looks up the flag text by
     * area. If nothing matches, flagText keeps its old text.
     */
    private void showInputNumber() {
        inputNumberLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        voiceCodeLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        verifyingLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);

        // The && short-circuits, so loadDeviceDefaultNumber runs only with phone permission. Its
        // false result keeps the earlier saved values, which start as null.
        boolean hasPhoneNumber = PermissionHelper.hasPermissions(getApplicationContext(), PermissionGroups.phonePermissions)
                && PhoneNumberHelper.loadDeviceDefaultNumber(getApplicationContext());

        if (hasPhoneNumber) {
            savedPhoneNumber = MmkvPrefs.get("mv_str_device_number", "");
            savedAreaCode = MmkvPrefs.get("mv_str_device_code", "");
        }

        // Prefills both number and area, and puts the cursor at the end of the number. For
        // example, a saved "5550100" with "+1" fills both fields when phoneNumber is empty, as
        // after the error panel's continue.
        if (TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(savedPhoneNumber) && !TextUtils.isEmpty(savedAreaCode)) {
            phoneInput.setText(savedPhoneNumber);
            phoneInput.setSelection(savedPhoneNumber.length());
            areaText.setText(savedAreaCode);

            if (flagText != null) {
                // Flag lookup: the entry whose field 3 equals the area supplies field 0, which is
                // decoded into the flag text. On a decode failure the area code itself is shown.
                // The loop stops at the first match.
                String[] countryArray = DurationFormatter.getCountryCodes(this);
                for (String country : countryArray) {
                    String[] parts = country.split("#");
                    if (savedAreaCode.equals(parts[3])) {
                        String flag;
                        try {
                            flag = CodePointDecoder.decodeCodePoints(parts[0]);
                        } catch (NumberFormatException ignored) {
                            flag = savedAreaCode;
                        }
                        flagText.setText(flag);
                        break;
                    }
                }
            }
        } else {
            String searchedCountry = MmkvPrefs.get("preferences_search_country", "");

            // The typed number equals the saved one, so only the saved area code and its flag are
            // restored, and the typed digits stay.
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(savedPhoneNumber) && !TextUtils.isEmpty(savedAreaCode)
                    && TextUtils.equals(phoneNumber, savedPhoneNumber)) {
                areaText.setText(savedAreaCode);

                if (flagText != null) {
                    String[] countryArray = DurationFormatter.getCountryCodes(this);
                    for (String country : countryArray) {
                        String[] parts = country.split("#");
                        if (savedAreaCode.equals(parts[3])) {
                            String flag;
                            try {
                                flag = CodePointDecoder.decodeCodePoints(parts[0]);
                            } catch (NumberFormatException ignored) {
                                flag = savedAreaCode;
                            }
                            flagText.setText(flag);
                            break;
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(searchedCountry)) {
                // Maps the stored searched-country value through the parallel lists built in
                // onCreate. If no code matches, countryLabel stays empty, areaText is unchanged,
                // and the flag loop below finds no entry.
                String countryLabel = "";
                for (int j = 0; j < countryCodes.size(); j++) {
                    if (searchedCountry.equals(countryCodes.get(j))) {
                        countryLabel = countryLabels.get(j);
                        areaText.setText(countryLabel);
                        break;
                    }
                }

                if (flagText != null) {
                    String[] countryArray = DurationFormatter.getCountryCodes(this);
                    for (String country : countryArray) {
                        String[] parts = country.split("#");
                        if (countryLabel.equals(parts[3])) {
                            String flag;
                            try {
                                flag = CodePointDecoder.decodeCodePoints(parts[0]);
                            } catch (NumberFormatException ignored) {
                                flag = savedAreaCode;
                            }
                            flagText.setText(flag);
                            break;
                        }
                    }
                }
            } else {
                // Last fallback: the device's country code with a "+" in front, for example a code
                // of 44 shows "+44". The flag is looked up the same way.
                String deviceCountryCode = "+" + DurationFormatter.getDeviceCountryCode();
                areaText.setText(deviceCountryCode);

                if (flagText != null) {
                    String[] countryArray = DurationFormatter.getCountryCodes(this);
                    for (String country : countryArray) {
                        String[] parts = country.split("#");
                        if (deviceCountryCode.equals(parts[3])) {
                            String flag;
                            try {
                                flag = CodePointDecoder.decodeCodePoints(parts[0]);
                            } catch (NumberFormatException ignored) {
                                flag = savedAreaCode;
                            }
                            flagText.setText(flag);
                            break;
                        }
                    }
                }
            }
        }

        // Called last so that a spinner left running from the verifying panel stops once number
        // entry is shown.
        stopVerifyAnimation();
    }

    /**
     * Opens the SMS code panel with an empty, focused field and a disabled continue button. It
     * installs a fresh watcher that enables continue only for six characters.
     * requestVerificationCode calls it right after showVerifying, so the spinner is only visible
     * for an instant on this path.
     */
    private void showCodeInput() {
        inputNumberLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        voiceCodeLayout.setVisibility(View.GONE);

        if (codeInput != null) {
            codeInput.setText("");
            codeInput.setFocusable(true);
            codeInput.setFocusableInTouchMode(true);
            codeInput.requestFocus();

            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Toggling the keyboard first, then forcing it open after 100 ms, gives the focus
                // request time to land on codeInput before showSoftInput targets it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                codeInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
                    }
                }, 100L);
            }

            if (codeContinue != null) {
                codeContinue.setEnabled(false);
                codeContinue.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));
            }

            // Removing the old watcher first keeps exactly one listener on the field, no matter
            // how many times this panel is shown.
            codeInput.removeTextChangedListener(codeWatcher);
            codeWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        // Only exactly six characters enable continue. For example, "12345" and
                        // "1234567" both leave it gray, so codes of other lengths can never be
                        // sent from this panel.
                        if (s.length() == 6) {
                            if (codeContinue != null) {
                                codeContinue.setEnabled(true);
                                codeContinue.setBackground(getResources().getDrawable(R.drawable.bg_primary_btn));
                            }
                        } else if (codeContinue != null) {
                            codeContinue.setEnabled(false);
                            codeContinue.setBackground(getResources().getDrawable(R.drawable.btn_gray_5r));
                        }
                    }
                }
            };
            codeInput.addTextChangedListener(codeWatcher);
        }

        errorLayout.setVisibility(View.GONE);
        verifyingLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        stopVerifyAnimation();
    }

    /**
     * Opens the voice code panel with an empty, focused field, using the same
     * toggle-then-delayed-show keyboard sequence as showCodeInput. No watcher is attached here.
     */
    private void showVoiceCodeInput() {
        inputNumberLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        voiceCodeLayout.setVisibility(View.VISIBLE);

        if (voiceCodeContinue != null) {
            // Enabled right away, so any non-empty voice code can be submitted; the click handler
            // checks only that it is not empty.
            voiceCodeContinue.setEnabled(true);
        }

        if (voiceCodeInput != null) {
            voiceCodeInput.setText("");
            voiceCodeInput.setFocusable(true);
            voiceCodeInput.setFocusableInTouchMode(true);
            voiceCodeInput.requestFocus();

            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                voiceCodeInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(voiceCodeInput, InputMethodManager.SHOW_FORCED);
                    }
                }, 100L);
            }
        }

        errorLayout.setVisibility(View.GONE);
        verifyingLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        stopVerifyAnimation();
    }

    /**
     * Shown only by onLoginSucceeded, just before the activity finishes.
     */
    private void showDoneLayout() {
        inputNumberLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        voiceCodeLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        verifyingLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        stopVerifyAnimation();
    }

    /**
     * Unlike the other panels, this one starts the rotation animation. Every other show method
     * stops it.
     */
    private void showVerifying() {
        inputNumberLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        voiceCodeLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        verifyingLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        startVerifyAnimation();
    }

    /**
     * The animation object is shared, so starting it here restarts the same rotation each time the
     * verifying panel appears.
     */
    private void startVerifyAnimation() {
        if (verifyingImage != null) {
            verifyingImage.setAnimation(loadingAnimation);
            verifyingImage.startAnimation(loadingAnimation);
        }
    }

    private void stopVerifyAnimation() {
        if (verifyingImage != null) {
            verifyingImage.clearAnimation();
        }
    }

    /**
     * Validates area plus number for the area's numeric region. For example, "+44" gives 44, and
     * "+44" with the typed digits is checked against region 44. A null or empty field returns
     * false.
     */
    private boolean isPhoneNumberValid() {
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        try {
            String cleanCode = areaCode.replace("+", "");
            int countryCode = Integer.parseInt(cleanCode);
            return PhoneNumberHelper.isValidForRegion(areaCode + phoneNumber, countryCode);
        } catch (Exception e) {
            e.toString();
            return true;
        }
    }

    /**
     * Warns that the number looks invalid but lets the user continue to the confirm dialog. It
     * also rewrites phoneNumber and formattedNumber from the formatted text. OK only dismisses.
     */
    private void showInvalidNumberDialog() {
        String dialogText;

        AnalyticsLogger.logEvent(getApplicationContext(), "invalid_number_show");

        View dialogView = LayoutInflater.from(this).inflate(R.layout.login_phone_number_invalid_dialog, null);
        TextView descText = dialogView.findViewById(R.id.desc);

        String formatted;
        // Returns before the dialog is shown, so a null area leaves formattedNumber and
        // phoneNumber as they were.
        if (areaCode == null) {
            return;
        } else if (areaCode.length() > 4) {
            formatted = areaCode + " " + phoneNumber;
        } else {
            // The number is formatted together with the area, then the first space-separated piece
            // is removed, along with dashes and spaces. For example, if formatNumber returns "+1
            // 555-0100", the first piece is "+1" and phoneNumber becomes "5550100".
            String formatBeforeFormat = areaCode + " " + phoneNumber;
            formatted = PhoneNumberHelper.formatNumber(formatBeforeFormat, areaCode);
            String[] pieces = formatted.split(" ");
            phoneNumber = formatted.replace(pieces[0], "").replaceAll("-", "").replaceAll(" ", "");
        }

        formattedNumber = formatted;

        dialogText = getString(R.string.text_login_invalid_dlg_content, formatted);
        descText.setText(dialogText);

        TextView okButton = dialogView.findViewById(R.id.ok);
        TextView continueButton = dialogView.findViewById(R.id.tv_continue);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticsLogger.logEvent(getApplicationContext(), "invalid_number_ok");
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticsLogger.logEvent(getApplicationContext(), "invalid_number_continue");
                showNumberConfirmDialog();
            }
        });
    }

    /**
     * Shown for numbers that start with 0 or with the area digits. It shows area and number as
     * typed, and continue leads on to the confirm dialog.
     */
    private void showNumberIssueDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.login_phone_number_issue_dialog, null);
        TextView descText = dialogView.findViewById(R.id.desc);

        // Checked after inflating but before building the dialog, so a null area shows nothing.
        if (areaCode == null) {
            return;
        }

        String dialogText = getString(R.string.text_login_issue_dlg_content, areaCode + " " + phoneNumber);
        descText.setText(dialogText);

        TextView okButton = dialogView.findViewById(R.id.ok);
        TextView continueButton = dialogView.findViewById(R.id.tv_continue);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNumberConfirmDialog();
            }
        });
    }

    /**
     * Final confirmation before a code is requested. It uses the same formatting and phoneNumber
     * rewrite as the invalid dialog, so the digits sent are the cleaned ones. Touching outside
     * does not dismiss it.
     */
    private void showNumberConfirmDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.login_phone_number_confirm_dialog, null);
        TextView numberText = dialogView.findViewById(R.id.number);

        String formatted;
        if (areaCode == null) {
            return;
        } else if (areaCode.length() > 4) {
            formatted = areaCode + " " + phoneNumber;
        } else {
            String formatBeforeFormat = areaCode + " " + phoneNumber;
            formatted = PhoneNumberHelper.formatNumber(formatBeforeFormat, areaCode);
            String[] pieces = formatted.split(" ");
            phoneNumber = formatted.replace(pieces[0], "").replaceAll("-", "").replaceAll(" ", "");
        }

        formattedNumber = formatted;

        numberText.setText(formatted);

        TextView okButton = dialogView.findViewById(R.id.ok);
        TextView cancelButton = dialogView.findViewById(R.id.cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Yes is the only way from this dialog to requestVerificationCode; cancel just closes it
        // and keeps the entered number.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(), "phone_number_confirm_yes");
                dialog.dismiss();
                requestVerificationCode();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(), "phone_number_confirm_no");
                dialog.dismiss();
            }
        });

        AnalyticsLogger.logEvent(getApplicationContext(), "phone_number_confirm_show");
    }

    /**
     * Starts the SMS countdown, stores the number, and dispatches on json_login_method. For 0 or 1
     * it stamps lastRequestTime, opens the code panel, and starts the request. For any other value
     * the verifying panel stays and lastRequestTime is not updated. Exceptions are printed and
     * swallowed.
     */
    private void requestVerificationCode() {
        try {
            countdownSeconds = 60;
            countdownHandler.sendEmptyMessage(0);

            MmkvPrefs.put("preferences_country_num", phoneNumber);

            showVerifying();

            RemoteConfigManager manager = RemoteConfigManager.getInstance();
            int loginMethod = (int) manager.getRemoteConfig().getLong("json_login_method");

            if (loginMethod == 0) {
                AnalyticsLogger.logEvent(getApplicationContext(), "firebase_login");
                lastRequestTime = System.currentTimeMillis();
                showCodeInput();
                // The number is passed with its area code in front, for example "+1" and "5550100"
                // become "+15550100", the form Firebase phone auth expects.
                startPhoneVerification(areaCode + phoneNumber);
            } else if (loginMethod == 1) {
                AnalyticsLogger.logEvent(getApplicationContext(), "twilio_login");
                lastRequestTime = System.currentTimeMillis();
                showCodeInput();
                requestTwilioSms(areaCode, phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Firebase gets 60 seconds to auto-retrieve the code and ties the callbacks to this activity,
     * so they stop when it is destroyed. The parameter is the full number and shadows the field.
     */
    private void startPhoneVerification(String phoneNumber) {
        codeRequestTime = System.currentTimeMillis();
        AnalyticsLogger.logEvent(this, "start_verify_fb");

        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks);
    }

    /**
     * Shared final step of the Firebase route, for both automatic and manual credentials. The
     * listener is bound to the activity, and on success it hands off to saveLoginInfo.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        AnalyticsLogger.logEvent(this, "start_verify_code_fb");

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                AppLog.logErrorMessage("signInWithPhoneAuthCredential  onComplete() " + task);

                long elapsed = System.currentTimeMillis() - codeRequestTime;

                // A successful sign-in with a cleared number or area is still treated as wrong
                // code, because saveLoginInfo would store an empty identity. Such cases are
                // reported with code 2000.
                if (task != null && task.isSuccessful()) {
                    if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) {
                        showError(LoginActivity.this.getResources().getString(R.string.text_login_firebase_code_wrong), 3);
                        SystemInfoReporter.reportSystemInfo(areaCode, 2000, "area or phone number is empty");

                        Bundle bundle = new Bundle();
                        bundle.putString("type", 2000 + "");
                        bundle.putString("verify_complete_duration_fb", "" + elapsed);
                        bundle.putString("is_auto_verify", "" + autoVerified);
                        AnalyticsLogger.logEvent(LoginActivity.this, "verify_code_fail_fb", bundle);
                    } else {
                        // This bundle is filled but not logged. The success event comes from
                        // logVerifySucceeded, and saveLoginInfo starts the server login.
                        Bundle bundle = new Bundle();
                        bundle.putString("verify_complete_duration_fb", "" + elapsed);
                        bundle.putString("is_auto_verify", "" + autoVerified);
                        logVerifySucceeded(fullNumber, formattedNumber);
                        saveLoginInfo();
                    }
                } else {
                    showError(getResources().getString(R.string.text_login_firebase_code_wrong), 3);

                    // The failure detail is the task's exception text when one exists, otherwise
                    // null, and it is reported with code 2000 like the empty-number case.
                    String errorDetail = null;
                    if (task != null) {
                        Exception exception = task.getException();
                        if (exception != null) {
                            errorDetail = exception.toString();
                        }
                    }

                    SystemInfoReporter.reportSystemInfo(areaCode, 2000, errorDetail);
                    AppLog.logErrorMessage("signInWithPhoneAuthCredential  onComplete() error : " + errorDetail);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", 2000 + "");
                    bundle.putString("verify_complete_duration_fb", "" + elapsed);
                    bundle.putString("is_auto_verify", "" + autoVerified);
                    AnalyticsLogger.logEvent(LoginActivity.this, "verify_code_fail_fb", bundle);
                }
            }
        });
    }

    /**
     * Builds a credential from the stored verificationId and the typed code. A wrong code shows up
     * as a failed task in signInWithCredential, not as an exception here.
     */
    private void signInWithSmsCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

        try {
            signInWithCredential(credential);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server route (login method 1) to send an SMS code. The blocking HTTP call runs on
     * an io thread, and the parsed reply is handled on the main thread. Result "true" only logs,
     * "7:up to limit" returns to number entry, and any other result shows the error panel.
     */
    private void requestTwilioSms(final String area, final String number) {
        AnalyticsLogger.logEvent(this, "start_get_sms_api_twilio");
        // Counts these requests in MmkvPrefs, starting from 0 when nothing is stored, so the first
        // request stores 1.
        MmkvPrefs.put("pref_login_twillio_times", MmkvPrefs.get("pref_login_twillio_times", 0) + 1);

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                // Both signatures are MD5 hex digests that mix the key from CipherUtils. Randkey
                // also includes the timestamp header, so it changes with each request, while the
                // md5 field covers only area and number. For "+1" and "5550100", md5 hashes
                // "+15550100" followed by the key.
                String timestamp = "" + System.currentTimeMillis();
                String randKey = DurationFormatter.md5(area + number + timestamp + CipherUtils.getCipherKeyFromJNI());
                String md5 = DurationFormatter.md5(area + number + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                builder.add("num", number);
                builder.add("md5", md5);
                FormBody formBody = builder.build();

                Request request = new Request.Builder().url(ApiConfig.requestCodeUrl)
                        .post(formBody)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey).build();

                // Each call builds its own client with a 20-connection pool, 30-second connect and
                // read timeouts, and retry on connection failure.
                ConnectionPool pool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder().connectionPool(pool)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = client.newCall(request).execute();
                emitter.onNext(response);
            }
        }).map(new Function<Response, RequestCodeInfos>() {
            @Override
            public RequestCodeInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("servicenum ---> user info apply: " + (response != null ? response.toString() : null));

                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String body2 = body.string();
                        AppLog.logErrorMessage("servicenum ---> user info apply: " + body2);
                        return new Gson().fromJson(body2, RequestCodeInfos.class);
                    }
                }

                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<RequestCodeInfos>() {
            @Override
            public void accept(RequestCodeInfos requestCodeInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestCodeInfos>() {
            @Override
            public void accept(RequestCodeInfos requestCodeInfos) throws Exception {
                AppLog.logErrorMessage("servicenum  ---> user info accept2: " + (requestCodeInfos != null ? requestCodeInfos.toString() : null));

                JsonObject result = requestCodeInfos.getResult();
                RequestCodeInfo requestCodeInfo = new Gson().fromJson(result, RequestCodeInfo.class);

                // The reply's result object is parsed again as RequestCodeInfo. A "true" result
                // only logs, because the code panel is already shown by requestVerificationCode.
                if ("true".equals(requestCodeInfo.result)) {
                    AnalyticsLogger.logEvent(LoginActivity.this, "get_sms_succeed_twilio");
                } else if ("7:up to limit".equals(requestCodeInfo.message)) {
                    ToastCompat.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.login_limit_times_tips), 0).show();
                    LoginActivity.this.showInputNumber();

                    Bundle bundle = new Bundle();
                    bundle.putString("type", 7 + "");
                    AnalyticsLogger.logEvent(LoginActivity.this, "get_sms_fail_twilio", bundle);
                } else {
                    showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_request_error), 6);

                    // The analytics type is 5 for "5:duplicate request" and 6 for every other
                    // message.
                    int errorType = "5:duplicate request".equals(requestCodeInfo.message) ? 5 :
                            ("6:Twilio error".equals(requestCodeInfo.message) ? 6 : 6);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", errorType + "");
                    AnalyticsLogger.logEvent(LoginActivity.this, "get_sms_fail_twilio", bundle);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.logErrorMessage("servicenum   --->  user info accept1: Throwable: " + (throwable != null ? throwable.getMessage() : null));

                showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_request_error), 6);

                Bundle bundle = new Bundle();
                bundle.putString("type", 6 + "");
                AnalyticsLogger.logEvent(LoginActivity.this, "get_sms_fail_twilio", bundle);
                SystemInfoReporter.reportSystemInfo(areaCode, 6, throwable != null ? throwable.getMessage() : null);
            }
        });
    }

    /**
     * Sends the typed SMS or voice code to the server route for checking. On a "true" result with
     * area and number still set, it logs success and calls saveLoginInfo. Other results and errors
     * show the verify error panel.
     */
    private void verifyTwilioSms(final String area, final String number, final String code) {
        AnalyticsLogger.logEvent(this, "verify_sms_api_twilio");

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                String timestamp = "" + System.currentTimeMillis();
                String randKey = DurationFormatter.md5(area + number + timestamp + CipherUtils.getCipherKeyFromJNI());
                // The code is placed between area and number before the key, so the md5 field also
                // binds the code. For example, "+1", "123456" and "5550100" hash "+11234565550100"
                // followed by the key.
                String md5 = DurationFormatter.md5(area + code + number + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", area);
                builder.add("num", number);
                builder.add("code", code);
                builder.add("md5", md5);
                FormBody formBody = builder.build();

                Request request = new Request.Builder().url(ApiConfig.verifyCodeUrl)
                        .post(formBody)
                        .addHeader("Uid", area + number)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey).build();

                ConnectionPool pool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder().connectionPool(pool)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = client.newCall(request).execute();
                emitter.onNext(response);
            }
        }).map(new Function<Response, VerifyCodeInfos>() {
            @Override
            public VerifyCodeInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("servicenum  ---> user info apply: " + (response != null ? response.toString() : null));

                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String body2 = body.string();
                        AppLog.logErrorMessage("servicenum  ---> user info apply: " + body2);
                        return new Gson().fromJson(body2, VerifyCodeInfos.class);
                    }
                }

                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<VerifyCodeInfos>() {
            @Override
            public void accept(VerifyCodeInfos verifyCodeInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VerifyCodeInfos>() {
            @Override
            public void accept(VerifyCodeInfos verifyCodeInfos) throws Exception {
                AppLog.logErrorMessage("servicenum ---> user info accept2: " + (verifyCodeInfos != null ? verifyCodeInfos.toString() : null));

                JsonObject result = verifyCodeInfos.getResult();
                VerifyCodeInfo verifyCodeInfo = new Gson().fromJson(result, VerifyCodeInfo.class);

                if ("true".equals(verifyCodeInfo.result)) {
                    // If area or number was cleared while the request was in flight, a true result
                    // is ignored, and the verifying panel stays.
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
                        logTwilioVerifySucceeded(fullNumber, formattedNumber);
                        saveLoginInfo();
                    }
                } else {
                    showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_verify_error), 7);

                    // The analytics type is 5 only for the exact expiry message, and 4 for the
                    // wrong-code message and anything else.
                    int errorType = "4:Verification Code Wrong".equals(verifyCodeInfo.message) ? 4 :
                            ("5:The verification code has expired. Please try again later".equals(verifyCodeInfo.message) ? 5 : 4);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", errorType + "");
                    AnalyticsLogger.logEvent(LoginActivity.this, "verify_sms_fail_twilio", bundle);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.logErrorMessage("servicenum ---> user info accept1: Throwable: " + (throwable != null ? throwable.getMessage() : null));

                showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_verify_error), 7);

                Bundle bundle = new Bundle();
                bundle.putString("type", 7 + "");
                AnalyticsLogger.logEvent(LoginActivity.this, "verify_sms_fail_twilio", bundle);
                SystemInfoReporter.reportSystemInfo(areaCode, 7, throwable != null ? throwable.getMessage() : null);
            }
        });
    }

    /**
     * Requests a voice call carrying a code. The form sends the full number in To, the area in
     * Area, and an md5 of area plus full number plus key. Its reply is matched by ret code rather
     * than by message text.
     */
    private void requestVoiceCode(final String area, final String number) {
        AnalyticsLogger.logEvent(this, "start_get_voice_code_api");

        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                String timestamp = "" + System.currentTimeMillis();
                String to = area + number;
                String randKey = DurationFormatter.md5(area + number + timestamp + CipherUtils.getCipherKeyFromJNI());
                // The area occurs twice in the md5 input because "to" already includes it. For
                // "+1" and "5550100", it hashes "+1+15550100" followed by the key.
                String md5 = DurationFormatter.md5(area + to + CipherUtils.getCipherKeyFromJNI());

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("To", to);
                builder.add("md5", md5);
                builder.add("Area", area);
                FormBody formBody = builder.build();

                Request request = new Request.Builder().url(ApiConfig.voiceCodeUrl)
                        .post(formBody)
                        .addHeader("Uid", to)
                        .addHeader("Timestamp", timestamp)
                        .addHeader("Randkey", randKey).build();

                ConnectionPool pool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder().connectionPool(pool)
                        .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(30000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Response response = client.newCall(request).execute();
                emitter.onNext(response);
            }
        }).map(new Function<Response, RequestCodeInfos>() {
            @Override
            public RequestCodeInfos apply(Response response) throws Exception {
                AppLog.logErrorMessage("TwillioVoice ---> user info apply: " + (response != null ? response.toString() : null));

                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String body2 = body.string();
                        AppLog.logErrorMessage("TwillioVoice ---> user info apply: " + body2);
                        return new Gson().fromJson(body2, RequestCodeInfos.class);
                    }
                }

                response.close();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<RequestCodeInfos>() {
            @Override
            public void accept(RequestCodeInfos requestCodeInfos) throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestCodeInfos>() {
            @Override
            public void accept(RequestCodeInfos requestCodeInfos) throws Exception {
                AppLog.logErrorMessage("TwillioVoice  ---> user info accept2: " + (requestCodeInfos != null ? requestCodeInfos.toString() : null));

                // A null reply is left silently, so the voice panel stays as it is.
                if (requestCodeInfos == null) {
                    return;
                }

                JsonObject result = requestCodeInfos.getResult();
                String ret = requestCodeInfos.getRet();
                VerifyCodeInfo verifyCodeInfo = new Gson().fromJson(result, VerifyCodeInfo.class);

                // A true result only logs. ret "10212" means the limit toast and a return to
                // number entry, while "10108" and "30102" show the request error. Any other ret
                // with a non-true result leaves the screen unchanged.
                if ("true".equals(verifyCodeInfo.result)) {
                    AnalyticsLogger.logEvent(LoginActivity.this, "verify_voice_code_succeed");
                } else if ("10212".equals(ret)) {
                    ToastCompat.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.login_voice_limit_times_tips), 0).show();
                    LoginActivity.this.showInputNumber();

                    Bundle bundle = new Bundle();
                    bundle.putString("type", 10212 + "");
                    AnalyticsLogger.logEvent(LoginActivity.this, "verify_voice_code_fail", bundle);
                } else if ("10108".equals(ret)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", 10108 + "");
                    AnalyticsLogger.logEvent(LoginActivity.this, "verify_voice_code_fail", bundle);
                    showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_request_error), 10108);
                } else if ("30102".equals(ret)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", 30102 + "");
                    AnalyticsLogger.logEvent(LoginActivity.this, "verify_voice_code_fail", bundle);
                    showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_request_error), 30102);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.logErrorMessage("TwillioVoice   --->  user info accept1: Throwable: " + (throwable != null ? throwable.getMessage() : null));

                Bundle bundle = new Bundle();
                bundle.putString("type", 40000 + "");
                AnalyticsLogger.logEvent(LoginActivity.this, "verify_voice_code_fail", bundle);

                showError(LoginActivity.this.getResources().getString(R.string.text_login_twillio_request_error), 40000);
            }
        });
    }

    /**
     * Runs on each tick of message 0. While counting, it shows the seconds left and blocks clicks.
     * At zero it shows the resend text and allows clicks again.
     */
    private void updateRecaptureText() {
        if (recaptureText != null) {
            if (countdownSeconds > 0) {
                recaptureText.setText(getResources().getString(R.string.recapture1, countdownSeconds + "s"));
                recaptureText.setClickable(false);
                recaptureText.setTextColor(getResources().getColor(R.color.black_54_alpha));
                recaptureText.setBackground(getResources().getDrawable(R.drawable.secondary_black_border));
            } else {
                recaptureText.setText(getResources().getString(R.string.recapture2));
                recaptureText.setClickable(true);
                recaptureText.setTextColor(getResources().getColor(R.color.color_primary));
                recaptureText.setBackground(getResources().getDrawable(R.drawable.secondary_black_border));

                // The voice fallback appears only when a resend SMS has also timed out, because
                // voiceRequested is set by the recaptureText click.
                if (voiceRequested && voiceTipsLayout != null) {
                    voiceTipsLayout.setVisibility(View.VISIBLE);

                    if (!failSmsShown) {
                        AnalyticsLogger.logEvent(this, "fail_sms_show");
                        failSmsShown = true;
                    }
                }
            }
        }
    }

    /**
     * Same display rules as updateRecaptureText for the voice resend link, without any voice-tips
     * handling.
     */
    private void updateVoiceRecaptureText() {
        if (voiceRecaptureText != null) {
            if (countdownSeconds > 0) {
                voiceRecaptureText.setText(getResources().getString(R.string.recapture1, countdownSeconds + "s"));
                voiceRecaptureText.setClickable(false);
                voiceRecaptureText.setTextColor(getResources().getColor(R.color.black_54_alpha));
                voiceRecaptureText.setBackground(getResources().getDrawable(R.drawable.secondary_black_border));
            } else {
                voiceRecaptureText.setText(getResources().getString(R.string.recapture2));
                voiceRecaptureText.setClickable(true);
                voiceRecaptureText.setTextColor(getResources().getColor(R.color.color_primary));
                voiceRecaptureText.setBackground(getResources().getDrawable(R.drawable.secondary_black_border));
            }
        }
    }

    /**
     * Stores the verified identity as area plus number, for example "+15550100", and the parts
     * separately before starting the server login. onLoginApiFailedEvent clears these same three
     * keys if that login fails.
     */
    private void saveLoginInfo() {
        AnalyticsLogger.logEvent(this, "start_login_api");

        MmkvPrefs.put("pref_login_uid", areaCode + phoneNumber);
        MmkvPrefs.put("pref_login_area", areaCode);
        MmkvPrefs.put("pref_login_number", phoneNumber);

        ServiceAccountManager manager = ServiceAccountManager.getInstance(getApplicationContext());
        manager.bindOrderInfo2("login");
    }

    /**
     * Shows the done panel and a toast, then posts LoginSuccessEvent before finishing, so
     * subscribers learn of the login while this activity is still alive.
     */
    private void onLoginSucceeded() {
        showDoneLayout();
        ToastCompat.makeText(this, getResources().getString(R.string.text_login_succeed), 0).show();

        EventBus.getDefault().post(new LoginSuccessEvent());

        finish();
    }

    /**
     * Requests the full permission group under code 1003 only when any of it is missing. The
     * results reach onPermissionsGranted or onPermissionsDenied through PermissionHelper2.
     */
    private void requestPhonePermission() {
        try {
            if (PermissionHelper.hasPermissions(this, PermissionGroups.allPermissions)) {
                return;
            }

            PermissionHelper2.requestPermissions(this, 1003, PermissionGroups.allPermissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started without a result request, so the chosen country arrives here only through the
     * ChooseAreaEvent handler.
     */
    private void openCountryPicker() {
        Intent intent = new Intent(this, SelectCountryActivity.class);
        startActivitySafely(this, intent);
    }

    /**
     * Builds a description from three '.'-joined encrypted parts: full number, formatted number,
     * and the second part of the order id. For an order id "A.B" the last part is the encrypted
     * "B". Without a usable order id the description ends in a bare dot.
     */
    private void logLoginNextClick(String fullNumber, String formattedNumber) {
        Bundle bundle = new Bundle();
        String orderId = MmkvPrefs.get("pref_subs_order_id", "");

        if (!TextUtils.isEmpty(orderId)) {
            String[] split = orderId.split("\\.");
            if (split.length > 1) {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedPackage = CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + "." + encryptedPackage);
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            } else {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            }
        } else {
            String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
            String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
            bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
            bundle.putString("timestamp", "" + System.currentTimeMillis());
        }

        AnalyticsLogger.logEvent(this, "click_login_next_format_num", bundle);
    }

    /**
     * Same description layout as logLoginNextClick, logged as verify_code_succeed_fb once a
     * Firebase sign-in succeeds with area and number present.
     */
    private void logVerifySucceeded(String fullNumber, String formattedNumber) {
        Bundle bundle = new Bundle();
        String orderId = MmkvPrefs.get("pref_subs_order_id", "");

        if (!TextUtils.isEmpty(orderId)) {
            String[] split = orderId.split("\\.");
            if (split.length > 1) {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedPackage = CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + "." + encryptedPackage);
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            } else {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            }
        } else {
            String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
            String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
            bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
            bundle.putString("timestamp", "" + System.currentTimeMillis());
        }

        AnalyticsLogger.logEvent(this, "verify_code_succeed_fb", bundle);
    }

    /**
     * Same description layout again, logged as verify_sms_succeed_twilio when the server route
     * accepts an SMS or voice code.
     */
    private void logTwilioVerifySucceeded(String fullNumber, String formattedNumber) {
        Bundle bundle = new Bundle();
        String orderId = MmkvPrefs.get("pref_subs_order_id", "");

        if (!TextUtils.isEmpty(orderId)) {
            String[] split = orderId.split("\\.");
            if (split.length > 1) {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedPackage = CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + "." + encryptedPackage);
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            } else {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            }
        } else {
            String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
            String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
            bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
            bundle.putString("timestamp", "" + System.currentTimeMillis());
        }

        AnalyticsLogger.logEvent(this, "verify_sms_succeed_twilio", bundle);
    }

    /**
     * Same description layout, logged from showError each time the error panel appears. Encrypting
     * fullNumber and formattedNumber before any number was entered passes them as null.
     */
    private void logErrorLayoutShown(String fullNumber, String formattedNumber) {
        Bundle bundle = new Bundle();
        String orderId = MmkvPrefs.get("pref_subs_order_id", "");

        if (!TextUtils.isEmpty(orderId)) {
            String[] split = orderId.split("\\.");
            if (split.length > 1) {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedPackage = CipherHelper.encrypt(split[1], CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + "." + encryptedPackage);
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            } else {
                String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
                String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
                bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
                bundle.putString("timestamp", "" + System.currentTimeMillis());
            }
        } else {
            String encryptedNum = CipherHelper.encrypt(fullNumber, CipherUtils.getCipherKeyFromJNI());
            String encryptedFormat = CipherHelper.encrypt(formattedNumber, CipherUtils.getCipherKeyFromJNI());
            bundle.putString("description", encryptedNum + "." + encryptedFormat + ".");
            bundle.putString("timestamp", "" + System.currentTimeMillis());
        }

        AnalyticsLogger.logEvent(this, "show_error_layout", bundle);
    }

    /**
     * Logs the call through SafeDK and starts the activity if the intent is not null.
     **/
    public static void startActivitySafely(LoginActivity appCompatActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcall/recorder/callrecorder/modules/login/LoginActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        appCompatActivity.startActivity(intent);
    }
}
