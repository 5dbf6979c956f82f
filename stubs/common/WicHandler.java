// Stand-in for the caller-ID SDK's missing common.WicHandler: the host of the caller window (WIC).
// When a call starts it builds WICLayoutA for the number, names the caller from the contacts (or
// the SDK's caller cache), and adds the window to the window manager as an overlay, unless the
// window's shown-count cap is reached. When the call ends it removes the window and opens the
// aftercall screen (CallerIdActivity), unless the window's SMS dialog still holds it back. The
// window's mute action silences the ringer until the call ends.
package common;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;

import localization.LocalizedStrings;

import com.calldorado.android.CallInfo;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.wic.WICController;
import com.calldorado.android.ui.wic.WICLayoutA;
import com.calldorado.data.Search;
import com.calldorado.util.DisplayUtils;

public class WicHandler implements WICController {

    private static final String TAG = "WicHandler";
    private static WicHandler instance;

    private final Context context;
    private final WindowManager windowManager;
    private WICLayoutA wic;
    private boolean showing;
    private boolean aftercallShown;
    private int ringerModeBeforeMute = -1;
    private long callStartedAt;
    private String callerName;

    private WicHandler(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized WicHandler getInstance(Context context) {
        if (instance == null) {
            instance = new WicHandler(context.getApplicationContext());
        }
        return instance;
    }

    /** A call with this number starts ringing (incoming) or was placed (outgoing). */
    public void onCallStarted(String phoneNumber, boolean outgoing) {
        CalldoradoApplication application = CalldoradoApplication.getInstance(context);
        CallInfo callInfo = application.getCallInfo();
        dismiss();
        callInfo.setPhoneNumber(phoneNumber);
        callInfo.setOutgoing(outgoing);
        callInfo.setCallEnded(false);
        callInfo.setRingerMuted(false);
        aftercallShown = false;
        callStartedAt = SystemClock.elapsedRealtime();

        Search search = application.getCachingModule().get(phoneNumber);
        Contact contact = ContactApi.getInstance().getContact(context, phoneNumber);
        if (contact != null) {
            callerName = contact.getName();
        } else if (Search.hasResults(search) && search.getItems().get(0).getName() != null) {
            callerName = search.getItems().get(0).getName();
        } else {
            callerName = LocalizedStrings.getInstance(context).defaultCallerName;
        }

        WICLayoutA layout = new WICLayoutA(context, outgoing, false, this);
        if (!layout.shouldShowWic()) {
            DebugLog.log(TAG, "caller window shown " + application.getClientConfig().getWicShownCount() + " times, not shown again");
            return;
        }
        wic = layout;
        wic.setCallerSearch(phoneNumber, search);
        wic.setSearch(search);
        wic.setCallerName(callerName);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                DisplayUtils.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = DisplayUtils.dpToPx(80, context);
        windowManager.addView(wic, params);
        showing = true;
    }

    /** The call ended: the window goes, and the aftercall opens unless the SMS dialog waits. */
    public void onCallEnded() {
        CalldoradoApplication application = CalldoradoApplication.getInstance(context);
        application.getCallInfo().setCallEnded(true);
        dismiss();
        setMuted(false);
        if (application.getClientConfig().getWait() != -1) {
            startAftercall();
        }
    }

    /** Opens the aftercall screen for the current call, once per call. */
    public void startAftercall() {
        if (aftercallShown) {
            return;
        }
        aftercallShown = true;
        CallInfo callInfo = CalldoradoApplication.getInstance(context).getCallInfo();
        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CallerIdActivity.EXTRA_PHONE_NUMBER, callInfo.getPhoneNumber());
        intent.putExtra(CallerIdActivity.EXTRA_CONTACT_NAME, callerName);
        intent.putExtra(CallerIdActivity.EXTRA_OUTGOING, callInfo.isOutgoing());
        intent.putExtra(CallerIdActivity.EXTRA_DURATION, (SystemClock.elapsedRealtime() - callStartedAt) / 1000);
        context.startActivity(intent);
    }

    /** Silences the ringer (true) or gives it back its mode (false). */
    public void setMuted(boolean muted) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (muted && ringerModeBeforeMute == -1) {
            ringerModeBeforeMute = audioManager.getRingerMode();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (!muted && ringerModeBeforeMute != -1) {
            audioManager.setRingerMode(ringerModeBeforeMute);
            ringerModeBeforeMute = -1;
        }
    }

    /** Removes the caller window. */
    public void dismiss() {
        if (wic != null && showing) {
            try {
                windowManager.removeView(wic);
            } catch (IllegalArgumentException e) {
                DebugLog.logError(TAG, "caller window was not attached", e);
            }
        }
        showing = false;
        wic = null;
    }

    public boolean isShowing() {
        return showing;
    }

    public WICLayoutA getWic() {
        return wic;
    }

    @Override
    public boolean isAftercallShown() {
        return aftercallShown;
    }

    @Override
    public boolean isCallEnded() {
        return CalldoradoApplication.getInstance(context).getCallInfo().isCallEnded();
    }

    @Override
    public void onCustomAction() {
        DebugLog.log(TAG, "client action tapped");
    }
}
