/*
 * Runs a phone dial pad screen: each key press reaches onPressedChanged, which calls handleKeyCode
 * to play a DTMF tone and feed a synthetic key event into the DigitsEditText, whose text watcher
 * then keeps the delete button in step. The call button and the contact button each check a
 * permission group first; they either ask for it, open app settings after a remembered permanent
 * denial, or go straight to dialCall or pickContact, and a later grant resumes the same action
 * through onPermissionsGranted. A contact picked through request 1001 comes back in
 * onActivityResult and is written into the field. The ToneGenerator lives from onStart to onStop
 * and is guarded by toneLock. A native ad is loaded into adLayout unless the subscription or
 * interstitial checks rule it out, and the options menu shows or hides an upgrade item.
 */
package call.recorder.callrecorder.modules.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionActivity;
import call.recorder.callrecorder.commons.google.billing.util.SubscriptionAdsActivity;
import call.recorder.callrecorder.commons.materialdialogs.MaterialDialog;
import call.recorder.callrecorder.commons.views.dialpad.CallLauncher;
import call.recorder.callrecorder.commons.views.dialpad.DialpadKeyButton;
import call.recorder.callrecorder.commons.views.dialpad.DialpadNumberDecoder;
import call.recorder.callrecorder.commons.views.dialpad.DialpadNumberFormatter;
import call.recorder.callrecorder.commons.views.dialpad.DialpadView;
import call.recorder.callrecorder.commons.views.dialpad.DigitsEditText;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.util.AdConfig;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.CommonUtils;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.util.PermissionHelper2;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;

import java.util.HashSet;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * Acts as its own listener for text, click, key, long-click, key-press and permission callbacks,
 * so each handler switches on the view id or request code to tell its sources apart.
 */
public class FragmentDial extends Fragment implements TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener,
        DialpadKeyButton.OnPressedListener , PermissionHelper2.PermissionCallback{

    /**
     * Guards toneGenerator, which the lifecycle methods create and release and which playTone and
     * stopTone use; every access to it goes through this lock.
     */
    private final Object toneLock = new Object();
    private View floatingActionButton;
    private FrameLayout deleteLayout;
    private FrameLayout contactLayout;
    private DialpadView dialpadView;
    private DigitsEditText digitsEditText;

    /**
     * Null before onStart, after onStop and after a failed creation; playTone and stopTone log and
     * return instead of using it while it is null.
     */
    private ToneGenerator toneGenerator;
    /**
     * When true, onStop clears the digits once and resets the flag.
     */
    private boolean pendingClear;
    /**
     * Read from the system setting in onResume; while false, playTone and stopTone both return at
     * once.
     */
    private boolean dtmfToneEnabled;

    /**
     * Dial keys currently held down; the tone stops only when the last one is released, so holding
     * 1, pressing 2 and releasing 1 leaves {2} and the tone keeps playing. The capacity of 12
     * matches the keys wired in setupDialpadKeys.
     */
    private final HashSet<View> pressedViews = new HashSet<>(12);
    private View deleteButton;

    private ViewGroup adLayout;
    private OxNativeAdHelper nativeAdHelper;
    /**
     * Read once in onCreate from an integer resource.
     */
    private int slideInDuration;
   MaterialDialog dialog=null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 && data != null && data != null){
            try {
                Uri uri = data.getData();
                if(uri == null){
                    return;
                }

                ContentResolver contentResolver = getActivity().getContentResolver();
                Cursor c = contentResolver.query(uri, null, null, null, null);
                String num = null;
                if(c == null){
                    return;
                }
                // Each row overwrites num, so the last row wins.
                while (c.moveToNext()){
                    num = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) );
                }
                c.close();
                if(num == null){
                    return;
                }
                // For example "555-123-4567" becomes "5551234567"; spaces and other separators
                // stay.
                String str = num.replaceAll("-", "");
                if(!TextUtils.isEmpty(str)){
                    populateNumber(str);
                }
            }catch (Exception ignore){
            }
        }
    }

    /**
     * Fills the field with a number: the input is first URI-decoded, then passed through
     * DialpadNumberDecoder.decode and DialpadNumberFormatter.format, in that order. Returns early
     * if the fragment has no context, and any exception is swallowed.
     */
    private void populateNumber(String data) {
        try {
            if(getContext() == null){
                return;
            }
            String dialedNumber = DialpadNumberFormatter.format(DialpadNumberDecoder.decode(decodeNumber(data)));
            digitsEditText.setText(dialedNumber);
            if (this.digitsEditText != null){
                // Posted with a 20 ms delay so it runs after the current message; it re-sets the
                // same text and moves the cursor to the end when the text is not empty.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        FragmentDial.this.digitsEditText.setText(FragmentDial.this.digitsEditText.getText().toString() + "");
                        if (!TextUtils.isEmpty(FragmentDial.this.digitsEditText.getText())) {
                            FragmentDial.this.digitsEditText.setSelection(FragmentDial.this.digitsEditText.getText().length());
                        }
                    }
                }, 20);
            }
        }catch (Exception ignore){
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isDigitsEmpty()) {
            digitsEditText.setCursorVisible(false);
        }
        updateDeleteButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        slideInDuration = getResources().getInteger(R.integer.dialpad_slide_in_duration);
    }

    /**
     * Shows or hides the delete button and toggles touch, focus and long-click on the field. The
     * cursor is hidden either way; only a click or long click on the field shows it again.
     */
    public void setDialpadEnabled(boolean enabled) {
        deleteButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        digitsEditText.setClickable(enabled);
        digitsEditText.setLongClickable(enabled);
        digitsEditText.setFocusableInTouchMode(enabled);
        digitsEditText.setCursorVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.cf_dialpad_fragment, container, false);

        viewRoot.buildLayer();

        dialpadView = viewRoot.findViewById(R.id.dialpad_view);

        deleteButton = viewRoot.findViewById(R.id.deleteButton);
        deleteLayout = viewRoot.findViewById(R.id.delete_layout);
        contactLayout = viewRoot.findViewById(R.id.dialpad_contact_layout);

        // setButtonBackground changes nothing on Lollipop and later, so there the layout's own
        // backgrounds stay.
        setButtonBackground(deleteLayout, getResources().getDrawable(R.drawable.btn_dialpad_key));
        setButtonBackground(contactLayout, getResources().getDrawable(R.drawable.btn_dialpad_key));

        digitsEditText = viewRoot.findViewById(R.id.digits);

        setDialpadEnabled(true);

        digitsEditText.setOnClickListener(this);
        digitsEditText.setOnKeyListener(this);
        digitsEditText.setOnLongClickListener(this);
        digitsEditText.addTextChangedListener(this);

        // Layouts without the key buttons skip the key wiring.
        if (viewRoot.findViewById(R.id.one) != null) {
            setupDialpadKeys(viewRoot);
        }

        if(deleteLayout != null){
            deleteLayout.setOnClickListener(this);
            deleteLayout.setOnLongClickListener(this);
        }

        floatingActionButton = viewRoot.findViewById(R.id.dialpad_floating_action_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null){
                    return;
                }
                // If phone permission is missing and an earlier permanent denial was recorded in
                // onPermissionsDenied, the system dialog would not appear, so app settings are
                // opened. Otherwise the permission is requested with code 102, and a grant leads
                // to dialCall through onPermissionsGranted.
                if (!PermissionHelper.hasPermissions(getActivity(), PermissionGroups.phonePermissions)) {
                    if(MmkvPrefs.get("boolean_call_denied", false)){
                        PermissionHelper2.openAppSettings(getActivity());
                    }else {
                        PermissionHelper2.requestPermissions(FragmentDial.this, 102,
                                PermissionGroups.phonePermissions);
                    }
                } else {
                    dialCall();
                }
            }
        });
        contactLayout.setOnClickListener(this);
       ((ImageView) viewRoot.findViewById(R.id.deleteButton)).setImageResource(R.drawable.ic_dialpad_delete);

        if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
            digitsEditText.setSelected(true);
        }

        adLayout = viewRoot.findViewById(R.id.ad_layout);
        // Drops any ad helper left from an earlier view before deciding whether to load a new one.
        destroyAd();
        if(AdConfig.isInterstitialAdAllowed(getActivity()) || DurationFormatter.isSubscribed(getActivity())){
            // INVISIBLE, not GONE, so the ad area keeps its space in the layout.
            adLayout.setVisibility(View.INVISIBLE);
        }else {
            loadAd();
        }
        CommonUtils.createDialToRecordNotification(getActivity());
        return viewRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        long start = System.currentTimeMillis();
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    // 80 is the volume argument, on the API's scale of 0 to 100.
                    toneGenerator = new ToneGenerator( AudioManager.STREAM_DTMF, 80);
                } catch (RuntimeException e) {
                    Log.w("FragmentDial", "Exception caught while creating local tone generator: " + e);
                    toneGenerator = null;
                }
            }
        }
        long total = System.currentTimeMillis() - start;
        if (total > 50) {
            Log.i("FragmentDial", "Time for ToneGenerator creation: " + total);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();
        dtmfToneEnabled = Settings.System.getInt(getContext().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        pressedViews.clear();
        updateDeleteButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTone();
        pressedViews.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        if (pendingClear) {
            pendingClear = false;
            clearDigits();
        }
    }

    @Override
    public void onDestroyView() {
        if (digitsEditText != null) {
            digitsEditText.removeTextChangedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyAd();
    }

    /**
     * Ignored while there is no view or the root view's translationY is not zero. Otherwise it
     * plays the tone for the key with duration -1, which plays until stopTone, then sends a
     * synthetic ACTION_DOWN to the field. The EditText's own key handling then inserts or deletes
     * at the cursor. KEYCODE_PLUS matches no case, so it inserts "+" with no tone.
     */
    private void handleKeyCode(int keyCode) {
        if (getView() == null || getView().getTranslationY() != 0f) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                playTone( 89, -1);
                break;
            case KeyEvent.KEYCODE_0:
                playTone( ToneGenerator.TONE_DTMF_0, -1);
                break;
            case KeyEvent.KEYCODE_1:
                playTone( ToneGenerator.TONE_DTMF_1, -1);
                break;
            case KeyEvent.KEYCODE_2:
                playTone( ToneGenerator.TONE_DTMF_2, -1);
                break;
            case KeyEvent.KEYCODE_3:
                playTone( ToneGenerator.TONE_DTMF_3, -1);
                break;
            case KeyEvent.KEYCODE_4:
                playTone( ToneGenerator.TONE_DTMF_4, -1);
                break;
            case KeyEvent.KEYCODE_5:
                playTone( ToneGenerator.TONE_DTMF_5, -1);
                break;
            case KeyEvent.KEYCODE_6:
                playTone( ToneGenerator.TONE_DTMF_6, -1);
                break;
            case KeyEvent.KEYCODE_7:
                playTone(ToneGenerator.TONE_DTMF_7, -1);
                break;
            case KeyEvent.KEYCODE_8:
                playTone( ToneGenerator.TONE_DTMF_8, -1);
                break;
            case KeyEvent.KEYCODE_9:
                playTone( ToneGenerator.TONE_DTMF_9, -1);
                break;
            case KeyEvent.KEYCODE_POUND:
                playTone( ToneGenerator.TONE_DTMF_P, -1);
                break;
            case KeyEvent.KEYCODE_STAR:
                playTone( ToneGenerator.TONE_DTMF_S, -1);
                break;
        }

        KeyEvent event = new KeyEvent( KeyEvent.ACTION_DOWN,keyCode);
        digitsEditText.onKeyDown(keyCode, event);
        final int length = digitsEditText.length();
        // With text "123" and the caret at 3..3 the cursor is hidden; if the user had moved the
        // caret to 1 it stays visible.
        if ((length == digitsEditText.getSelectionStart()) && (length == digitsEditText.getSelectionEnd())) {
            digitsEditText.setCursorVisible(false);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (view.getId()) {
            case R.id.digits:
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onPressedChanged(View view, boolean pressed) {
        if (pressed) {
            switch (view.getId()) {
                case R.id.one:
                    handleKeyCode(KeyEvent.KEYCODE_1);
                    break;
                case R.id.two:
                    handleKeyCode(KeyEvent.KEYCODE_2);
                    break;
                case R.id.three:
                    handleKeyCode(KeyEvent.KEYCODE_3);
                    break;
                case R.id.four:
                    handleKeyCode(KeyEvent.KEYCODE_4);
                    break;
                case R.id.five:
                    handleKeyCode(KeyEvent.KEYCODE_5);
                    break;
                case R.id.six:
                    handleKeyCode(KeyEvent.KEYCODE_6);
                    break;
                case R.id.seven:
                    handleKeyCode(KeyEvent.KEYCODE_7);
                    break;
                case R.id.eight:
                    handleKeyCode(KeyEvent.KEYCODE_8);
                    break;
                case R.id.nine:
                    handleKeyCode(KeyEvent.KEYCODE_9);
                    break;
                case R.id.zero:
                    handleKeyCode(KeyEvent.KEYCODE_0);
                    break;
                case R.id.pound:
                    handleKeyCode(KeyEvent.KEYCODE_POUND);
                    break;
                case R.id.star:
                    handleKeyCode(KeyEvent.KEYCODE_STAR);
                    break;
                default:
                    Log.wtf("FragmentDial", "Unexpected onTouch(ACTION_DOWN) event from: " + view);
                    break;
            }
            pressedViews.add(view);
        } else {
            pressedViews.remove(view);
            if (pressedViews.isEmpty()) {
                stopTone();
            }
        }
    }

    /**
     * Each of the twelve keys reports press changes to onPressedChanged; zero also gets a long
     * click, which onLongClick turns into "+".
     */
    private void setupDialpadKeys(View viewRoot) {
        final int[] buttonIds = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};
        for (int i = 0; i < buttonIds.length; i++) {
            ((DialpadKeyButton) viewRoot.findViewById(buttonIds[i])).setOnPressedListener(this);
        }
        ((DialpadKeyButton) viewRoot.findViewById(R.id.zero)).setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_layout:
                handleKeyCode(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.dialpad_contact_layout:
                if (!PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.contactsPermissions)) {
                    if(MmkvPrefs.get("boolean_contact_denied",false)){
                        PermissionHelper2.openAppSettings(getActivity());
                    }else {
                        PermissionHelper2.requestPermissions(this, 101, PermissionGroups.contactsPermissions);
                    }
                } else {
                    pickContact();
                }
                break;
            case R.id.digits:
                if (!isDigitsEmpty()) {
                    digitsEditText.setCursorVisible(true);
                }
                break;
            default:
                Log.wtf("FragmentDial", "Unexpected onClick() event from: " + view);
                break;
        }
    }

    /**
     * Reached from the call button when permission is held, or from onPermissionsGranted after
     * code 102 is granted.
     */
    private void dialCall() {
        AnalyticsLogger.logEvent(getContext(), "dial_button_click");
        placeCall();
    }

    /**
     * An empty field only shows a toast. On API 28 and above an emergency number is sent with
     * ACTION_DIAL, which opens the system dialer with the number filled in; every other number
     * goes out as ACTION_CALL through CallLauncher.
     */
    private void placeCall() {
        if (isDigitsEmpty()) {
            ToastCompat.makeText(getContext(), getResources().getString(R.string.text_dial_null_num_tips),Toast.LENGTH_SHORT).show();
        } else {
            String dialString = digitsEditText.getText().toString();
            if (Build.VERSION.SDK_INT >= 28 && !TextUtils.isEmpty(dialString) && PhoneNumberUtils.isEmergencyNumber(dialString)){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialString)));
            } else {
               Intent dialIntent = new Intent(Intent.ACTION_CALL);
                dialIntent.setData(Uri.parse("tel:" + dialString));
                CallLauncher.launch(getActivity(), dialIntent);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.digits:
                digitsEditText.setCursorVisible(true);
                break;
            case R.id.delete_layout:
                clearDigits();
                return true;
            case R.id.zero:
                deleteLastDigit();
                handleKeyCode(KeyEvent.KEYCODE_PLUS);
                stopTone();
                pressedViews.remove(view);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Removes the character just before the selection start and does nothing when the caret is at
     * 0. For "120" with the caret at 3 it deletes index 2, which leaves "12".
     */
    private void deleteLastDigit() {
        final int selectionStart = digitsEditText.getSelectionStart();
        if (selectionStart > 0) {
            digitsEditText.setSelection(selectionStart);
            Editable editable = digitsEditText.getText();
            editable.delete(selectionStart - 1, selectionStart);
        }
    }

    /**
     * Public, and checks for null because it can be called before onCreateView has set the field.
     */
    public void clearDigits() {
        if (digitsEditText != null) {
            digitsEditText.getText().clear();
        }
    }

    /**
     * Returns silently when DTMF tones are off in settings, when the ringer is silent or vibrate,
     * or when no generator exists. durationMs -1 keeps the tone going until stopTone.
     */
    private void playTone( int tone, int durationMs) {
        if (!dtmfToneEnabled) {
            return;
        }

        AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode != AudioManager.RINGER_MODE_SILENT) && (ringerMode != AudioManager.RINGER_MODE_VIBRATE)) {
            synchronized (toneLock) {
                if (toneGenerator == null) {
                    Log.w("FragmentDial", "playTone: mToneGenerator == null, tone: " + tone);
                    return;
                }

                toneGenerator.startTone(tone, durationMs);
            }
        }
    }

    private void stopTone() {
        // Uses the same setting check as playTone, so with tones off no stop is attempted.
        if (!dtmfToneEnabled) {
            return;
        }
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w("FragmentDial", "stopTone: mToneGenerator == null");
                return;
            }
            toneGenerator.stopTone();
        }
    }

    /**
     * Skipped while the fragment is detached; otherwise delete is enabled exactly when the field
     * holds at least one character.
     */
    private void updateDeleteButton() {
        if(getActivity() == null){
            return;
        }
        boolean enableButton = !isDigitsEmpty();

        deleteButton.setEnabled(enableButton);
    }

    private boolean isDigitsEmpty() {
        return digitsEditText.length() == 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(getContext() == null || getView() == null){
            return;
        }
        if(getActivity() == null){
            return;
        }
    }

    /**
     * Acts only below Lollipop, where it sets the drawable as background and clears any
     * foreground.
     */
    private void setButtonBackground(FrameLayout button,Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            button.setBackground(drawable);
            button.setForeground(null);
        }
    }

    /**
     * A RelativeLayout whose vertical offset can be set as a fraction of its own height.
     */
    public static class DialpadSlidingRelativeLayout extends RelativeLayout {
        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * For example, a fraction of 0.5 on an 800 px tall layout sets translationY to 400 px.
         */
        public void setYFraction(float fraction) {
            setTranslationY(fraction * getHeight());
        }
    }


    /**
     * Reverses percent-encoding, so "%2B1555" becomes "+1555"; null or empty input is returned
     * unchanged.
     */
    private String decodeNumber(String data){
        if(!TextUtils.isEmpty(data)){
            return Uri.decode(data);
        }
        return data;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_dial, menu);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dial_menu_action_view, null);
        MenuItem upgrade = menu.findItem(R.id.upgrade);
        if(upgrade != null){
            upgrade.setActionView(view);
        }
        MenuItem mult = menu.findItem(R.id.ic_nav_mult);
        if(mult != null){
            mult.setVisible(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.upgrade);
        if (item != null) {
            item.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    AnalyticsLogger.logEvent(getActivity(), "main_upgrade_click");
                    // A true locale check or disallowed ads opens SubscriptionAdsActivity;
                    // otherwise SubscriptionActivity opens.
                    if (CommonUtils.isIndianLocale() || !DurationFormatter.isAdAllowed()) {
                        startActivity(new Intent(getActivity(), SubscriptionAdsActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    }
                }
            });
            // The checks run in order and the last one to set visibility wins. The permission
            // check sets it first, so the subscriber and interstitial checks after it can still
            // hide the item.
            Boolean showPermission = (Boolean) PreferenceStore.getValue(getActivity(), "pref_should_show_permission", true);
            if (showPermission) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
            if (!TextUtils.isEmpty(MmkvPrefs.get("pref_crp_subs_content", ""))) {
                item.setVisible(false);
            }
            if(AdConfig.isInterstitialAdAllowed(getActivity())) {
                item.setVisible(false);
            }
        }
        // Hidden again on every prepare, not only in onCreateOptionsMenu.
        MenuItem mult = menu.findItem(R.id.ic_nav_mult);
        if(mult != null){
            mult.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a phone data item rather than a whole contact, so the returned URI has the NUMBER
     * column that onActivityResult reads; request code 1001 must match the check there.
     */
    private void pickContact(){
            Intent pickContacts = new Intent();
            pickContacts.setAction(Intent.ACTION_PICK);
            pickContacts.addCategory(Intent.CATEGORY_DEFAULT);
            pickContacts.setType("vnd.android.cursor.dir/phone_v2");
            startActivityForResult(pickContacts, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper2.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if(getActivity() == null){
            return;
        }
        if((requestCode == 101) && PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.contactsPermissions)){
            pickContact();
        }
        if((requestCode == 102) && PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)){
            dialCall();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(getActivity() == null){
            return;
        }
        if(requestCode == 101 && PermissionHelper2.somePermissionPermanentlyDenied(this, perms) &&
                !PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.contactsPermissions)){
            MmkvPrefs.put("boolean_contact_denied", true);
        }
        if(requestCode == 102 && PermissionHelper2.somePermissionPermanentlyDenied(this, perms) &&
                !PermissionHelper2.hasPermissions(getActivity(), PermissionGroups.phonePermissions)){
            MmkvPrefs.put("boolean_call_denied", true);
        }
    }

    /**
     * Builds a native ad helper, binds the ad layout's view ids and starts loading. On load the ad
     * is shown in adLayout and made visible; on failure the area is hidden. After a click the
     * current ad is destroyed, the area cleared and a new one requested.
     */
    private void loadAd() {
        String placementId;
        int platform = OxAdSdkManager.getInstance().getMediationPlatform(getActivity());
        // Mediation platform 0 gets a fixed placement id; any other value gets an empty one.
        if(platform == 0){
            placementId = "bc0846764e9436b3";
        }else {
            placementId = "";
        }
        nativeAdHelper = OxNativeAdHelper.createAd(getActivity(),  placementId);
        ViewBinder viewBinder = new ViewBinder.Builder().setLayoutId(R.layout.record_detail_native_ad_view).
                setIconId(R.id.ad_icon).
                setTitleId(R.id.ad_title).
                setBodyId(R.id.ad_desc).
                setActionId(R.id.call_to_action).
                setOptionViewId(R.id.ad_choice).
                build();
        nativeAdHelper.setViewBinder(viewBinder);
        nativeAdHelper.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The callback can arrive after the fragment has left its activity, so it returns
                // without showing anything.
                if (getActivity() == null) {
                    return;
                }
                if (nativeAdHelper != null) {
                    nativeAdHelper.showAd(adLayout, "ACR_NB");
                }
                if (adLayout != null) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAdLoadFailed(String code, String msg) {
                super.onAdLoadFailed(code, msg);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                destroyAd();
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                    adLayout.removeAllViews();
                }
                loadAd();
            }
        });
        nativeAdHelper.loadAd();
    }

    /**
     * Nulls the helper after destroying it, so repeated calls do nothing and the onAdLoaded null
     * check skips a destroyed helper.
     */
    private void destroyAd() {
        if (nativeAdHelper != null) {
            nativeAdHelper.destroyAd();
            nativeAdHelper = null;
        }
    }
}
