package com.adsdk.android.ads.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;
import com.safedk.android.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide holder of the consent value kept in "oxsdk_preferences", and of the status
 * listeners. It starts watching the preferences when a consent or privacy screen is shown and
 * stops after the first change to the consent key. It then forwards the stored choice to the SDK
 * and to the listeners.
 */
public class OxAdSdkConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The ads of Europe have not yet confirmed the status of user authorization
     */
    public static final int CONSENT_UNKNOWN = -1; // "User hasn't choose yet"
    /**
     * The ads of Europe have been confirmed to be authorized by the user
     */
    public static final int CONSENT_ACCEPT = 1; // "User has chosen yes"
    /**
     * The ads of Europe have confirmed that user has been not authorized
     */
    public static final int CONSENT_REJECT = 0; // "User has chosen no"

    // Which fragment ConsentActivity shows first
    public static final int CONSENT_FRAGMENT = 1;
    /**
     * These screen values overlap the numbers of ACCEPT and REJECT but are a separate set; only
     * TARGET_FRAGMENT extras use them.
     */
    public static final int PRIVACY_FRAGMENT = 0;
    public static final String TARGET_FRAGMENT = "target_ui";

    //sharedPreferences key
    public static final String CUSTOM_CONSENT_STRING = "pref_custom_consent_string";

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile OxAdSdkConsentManager mManager;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final Set<ConsentStatusListener> mStatusListeners = new HashSet<>();

    private OxAdSdkConsentManager(Context context) {
        // Keeps only the application context, so the singleton never holds an activity.
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences("oxsdk_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context wins; later calls ignore ctx.
     */
    public static OxAdSdkConsentManager getInstance(Context ctx) {
        if (mManager == null) {
            synchronized (OxAdSdkConsentManager.class) {
                if (mManager == null) {
                    mManager = new OxAdSdkConsentManager(ctx);
                }
            }
        }
        return mManager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (CUSTOM_CONSENT_STRING.equals(key)) {
            // Reads from the held preferences, which is the only instance this listener is
            // registered on.
            int consentValue = mSharedPreferences.getInt(CUSTOM_CONSENT_STRING, CONSENT_UNKNOWN);
            // UNKNOWN leaves the SDK consent untouched. Values other than -1, 0 and 1 change
            // nothing here and notify no listener.
            switch (consentValue) {
                case CONSENT_UNKNOWN:
                    break;
                case CONSENT_ACCEPT:
                    // compliant with EU GDPR
                    enableGdprForThirdPart();
                    break;
                case CONSENT_REJECT:
                    // not enable GDPR
                    disableGdprForThirdPart();
                    break;
            }

            // feedback to listener
            synchronized (OxAdSdkConsentManager.this) {
                for (ConsentStatusListener listener : new HashSet<>(mStatusListeners)) {
                    switch (consentValue) {
                        case CONSENT_UNKNOWN:
                            listener.onConsentUnknown();
                            break;
                        case CONSENT_ACCEPT:
                            listener.onConsentAccept();
                            break;
                        case CONSENT_REJECT:
                            listener.onConsentReject();
                            break;
                    }
                }
            }

            // Unregistered after the first change to the key, so each show call delivers at most
            // one notification. Another show registers again.
            unRegisterConsentListener();

        }
    }

    private void registerConsentListener() {
        if (mSharedPreferences != null) {
            mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    private void unRegisterConsentListener() {
        if (mSharedPreferences != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * @param listener Notified when the consent value changes, -1 not determined/1 agree/0 reject
     */
    public void addStatusListener(ConsentStatusListener listener) {
        synchronized (this) {
            mStatusListeners.add(listener);
        }
    }

    public void removeStatusListener(ConsentStatusListener listener) {
        synchronized (this) {
            mStatusListeners.remove(listener);
        }
    }

    public void removeAllListener() {
        synchronized (this) {
            mStatusListeners.clear();
        }
    }

    /**
     * Shows the consent screen and listens for the user's choice.
     */
    public void showConsentDialog(Activity activity) {
        // Registering right after the start is enough, because the activity writes the choice only
        // when it closes.
        startConsentActivity(activity, ConsentActivity.buildConsentIntent(activity));
        registerConsentListener();
    }

    public void showPrivacyDialog(Activity activity) {
        startConsentActivity(activity, ConsentActivity.buildPrivacyIntent(activity));
        registerConsentListener();
    }

    /**
     * True only when the SDK asks for the dialog and no choice is stored yet.
     */
    public boolean isSupportedGDPR() {
        // consent dialog is enabled, and no choice has been made yet
        return OxAdSdkManager.getInstance().shouldShowConsentDialog() && isConsentUnset();
    }

    /**
     * @return 用户拒绝
     */
    public boolean isConsentReject() {
        // A missing value counts as UNKNOWN in all three checks.
        return mSharedPreferences != null && mSharedPreferences.getInt(CUSTOM_CONSENT_STRING,
                CONSENT_UNKNOWN) == CONSENT_REJECT;
    }

    /**
     * @return 用户允许
     */
    public boolean isConsentAccept() {
        return mSharedPreferences != null && mSharedPreferences.getInt(CUSTOM_CONSENT_STRING,
                CONSENT_UNKNOWN) == CONSENT_ACCEPT;
    }

    /**
     * @return 用户未做选择
     */
    public boolean isConsentUnset() {
        return mSharedPreferences != null && mSharedPreferences.getInt(CUSTOM_CONSENT_STRING,
                CONSENT_UNKNOWN) == CONSENT_UNKNOWN;
    }

    //if the EU user agree the consent
    private void enableGdprForThirdPart() {
        //ox Ad sdk
        OxAdSdkManager.getInstance().setHasUserConsent(true, mContext);
    }

    //If the EU user disable the consent
    private void disableGdprForThirdPart() {
        //ox Ad sdk
        OxAdSdkManager.getInstance().setHasUserConsent(false, mContext);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startConsentActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Observes the user's consent choice.
     */
    public interface ConsentStatusListener {
        void onConsentUnknown();

        void onConsentAccept();

        void onConsentReject();
    }

}
