// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// keeps the consent status (in the app's private preferences) and whether GDPR applies. MoPub's
// server, which says whether GDPR applies and serves the consent dialog, is not reached: GDPR
// applies only when forced, and the dialog never loads.
package com.mopub.common.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

public class PersonalInfoManager {
    private static final String PREFS = "com.mopub.privacy";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_FORCE_GDPR = "force_gdpr_applies";

    private final SharedPreferences mPreferences;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PersonalInfoManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return ConsentStatus.valueOf(mPreferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    /**
     * Null when it is not known (no server answer) and not forced.
     */
    public Boolean gdprApplies() {
        return mPreferences.getBoolean(KEY_FORCE_GDPR, false) ? Boolean.TRUE : null;
    }

    public void forceGdprApplies() {
        mPreferences.edit().putBoolean(KEY_FORCE_GDPR, true).apply();
    }

    /**
     * True when GDPR applies and the user has not answered yet.
     */
    public boolean shouldShowConsentDialog() {
        return Boolean.TRUE.equals(gdprApplies()) && getPersonalInfoConsentStatus() == ConsentStatus.UNKNOWN;
    }

    /**
     * The dialog comes from MoPub's server, which is not reached: the load fails on the main thread.
     */
    public void loadConsentDialog(final ConsentDialogListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_CONNECTION);
                }
            }
        });
    }

    public boolean isConsentDialogReady() {
        return false;
    }

    /**
     * False: no dialog is ever loaded.
     */
    public boolean showConsentDialog() {
        return false;
    }

    public void grantConsent() {
        mPreferences.edit().putString(KEY_STATUS, ConsentStatus.EXPLICIT_YES.name()).apply();
    }

    public void revokeConsent() {
        mPreferences.edit().putString(KEY_STATUS, ConsentStatus.EXPLICIT_NO.name()).apply();
    }
}
