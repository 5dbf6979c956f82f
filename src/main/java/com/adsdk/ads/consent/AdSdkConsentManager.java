/*
 * Keeps the user's GDPR consent choice in the default SharedPreferences and passes it on. After
 * init binds those preferences, showPrivacyDialog or showConsentDialog opens the consent UI and
 * registers this object as a preference listener. When the stored consent int changes,
 * onSharedPreferenceChanged grants or revokes consent in MoPub and in the adapters named by class.
 * It then tells every ConsentStatusListener and unregisters, so each dialog opening handles one
 * change. A non-empty IAB string under its own key is copied into other preference keys and one
 * adapter. isEnableGdpr combines a remote config flag with an EU flag that callers set.
 */
package com.adsdk.ads.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashSet;
import java.util.Set;

public class AdSdkConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Intent extra key read by ConsentActivity. Its int value is PRIVACY_FRAGMENT or
     * CONSENT_FRAGMENT, and a missing extra reads as 0, the privacy page.
     */
    public final static String TARGET_FRAGMENT = "target_ui";

    public static final int PRIVACY_FRAGMENT = 0;
    public static final int CONSENT_FRAGMENT = 1;

    //1: accept 0: reject -1: not set
    public static final String PREF_EU_AUDIENCE = "pref_eu_audience";
    /**
     * Despite the name, this key holds an int preference: CONSENT_ACCEPT, CONSENT_REJECT or
     * CONSENT_UNKNOWN. Every read in this class defaults to -1, so an absent key counts as
     * unknown.
     */
    public static final String CUSTOM_CONSENT_STRING = "custom_consent_string";
    /**
     * Key of a string preference carrying an IAB consent string. onSharedPreferenceChanged
     * forwards it through updateIabString only when it is non-empty.
     */
    public static final String CUSTOM_CONSENT_IAB_STRING = "custom_consent_iab_string";
    /**
     * Remote config key read in isEnableGdpr to fill mSupportedGDPR.
     */
    public static final String BOOLEAN_GDPR_SHOW = "boolean_gdpr_show";

    public static final int CONSENT_REJECT = 0;
    public static final int CONSENT_ACCEPT = 1;
    public static final int CONSENT_UNKNOWN = -1;

    /**
     * These adapter classes are named as strings and looked up by reflection at run time. Each
     * lookup sits inside a try block where it is used, so a failed lookup is caught there.
     */
    private static final String CLASS_APSADAPTERCONFIGURATION = "com.adsdk.aps.ApsConsentManager";
    private static final String CLASS_INNERACTIVEADAPTERCONFIGURATION = "com.miterix.api.ads.mediations.InnneractiveConfigCustomBanner";//Fyber
    private static final String CLASS_OGURY_CONSENT_MANAGER = "com.mopub.mobileads.OguryConsentManager";

    //支持其它第三方打开或者关闭 Gdpr 广告
    private boolean mSupportedGDPR = false;

    /**
     * Fired from onSharedPreferenceChanged while this object's lock is held. Each consent change
     * calls at most one method per listener: unknown for -1, accept for 1, reject for 0.
     */
    public interface ConsentStatusListener {
        public void onConsentUnknown();
        public void onConsentAccept();
        public void onConsentReject();
    }

    /**
     * Must run before anything else here. Until then mSharedPreferences is null, so the consent
     * checks all return false and the dialogs register no listener. updateSmaatoGdpr also relies
     * on mContext.
     */
    public void init(Context context) {
        this.mContext = context;
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Keys that updateSmaatoGdpr writes into the default preferences. onSharedPreferenceChanged
     * does not watch them, so writing them does not trigger consent handling again.
     */
    private static final String SMA_IABCONSENT_SUBJECTTOGDPR = "IABConsent_SubjectToGDPR";
    private static final String SMA_IABCONSENT_CONSENTSTRING = "IABConsent_ConsentString";

    private SharedPreferences mSharedPreferences;
    private Context mContext;

    /**
     * Guarded by this. Being a HashSet, it keeps a single entry when the same listener is added
     * twice, and notification order is unspecified.
     */
    private Set<ConsentStatusListener> mStatusListeners = new HashSet<>();

    /**
     * True only when init has run and the stored value is -1 or absent. Before init this returns
     * false, as isConsentAccept and isConsentReject do.
     */
    public boolean isConsentUnset(){
        return  mSharedPreferences!=null && mSharedPreferences.getInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING,-1)==-1;
    }

    public void addStatusListener(ConsentStatusListener callback) {
        synchronized (this) {
            mStatusListeners.add(callback);
        }
    }
    public boolean isConsentAccept(){
        if (mSharedPreferences != null) {
            final int consent = mSharedPreferences.getInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING, -1);
            return consent==CONSENT_ACCEPT;
        }
        return false;
    }
    public boolean isConsentReject(){
        if (mSharedPreferences != null) {
            final int consent = mSharedPreferences.getInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING, -1);
            return consent==CONSENT_REJECT;
        }
        return false;
    }

    public void removeStatusListener(ConsentStatusListener callback) {
        synchronized (this) {
            mStatusListeners.remove(callback);
        }
    }

    public void removeAllListener() {
        synchronized (this) {
            mStatusListeners.clear();
        }
    }

    /**
     * Fires only while registered, that is, after a dialog was shown. It handles the consent int
     * first, then the IAB string. It unregisters after either key, so a later dialog must register
     * again. Example: a stored 0 calls disableGdprForThirdPart, then onConsentReject on each
     * listener.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String s) {
        if (CUSTOM_CONSENT_STRING.equals(s) || CUSTOM_CONSENT_IAB_STRING.equals(s)) {
            if (CUSTOM_CONSENT_STRING.equals(s)) {
                final int consent = mSharedPreferences.getInt(AdSdkConsentManager.CUSTOM_CONSENT_STRING, -1);
                // Only 1 and 0 reach the demand partners. A value of -1 leaves their settings as
                // they were but still notifies listeners.
                switch (consent) {
                    case CONSENT_ACCEPT:
                        enableGdprForThirdPart();
                        break;
                    case CONSENT_REJECT:
                        disableGdprForThirdPart();
                        break;
                }

                // Uses the same lock as add and remove, so other threads can't change the set
                // during the walk. The walk goes over a copy, so a callback that adds or removes a
                // listener on this thread doesn't break it.
                synchronized (this) {
                    for (ConsentStatusListener callback : new HashSet<>(mStatusListeners)) {
                        if (consent == CONSENT_UNKNOWN) {
                            callback.onConsentUnknown();
                        } else {
                            if (consent == CONSENT_ACCEPT) {
                                callback.onConsentAccept();
                            } else if (consent == CONSENT_REJECT) {
                                callback.onConsentReject();
                            }
                        }
                    }
                }
            }

            if (CUSTOM_CONSENT_IAB_STRING.equals(s)) {
                String iabString = mSharedPreferences.getString(AdSdkConsentManager.CUSTOM_CONSENT_IAB_STRING, "");
                if (!TextUtils.isEmpty(iabString)) {
                    updateIabString(iabString);
                }
            }

            // Keys other than the two watched ones skip this block and keep the registration.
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

    public void showPrivacyDialog(Activity context) {
        context.startActivity(ConsentActivity.buildPrivacyIntent(context));
        // Registration follows startActivity, and ConsentActivity writes its value only in its
        // onDestroy, which comes later. The change is therefore not missed.
        registerConsentListener();
    }

    /**
     * mode 1 shows the Ogury dialog when it is bundled and starts; any other mode, or an Ogury
     * dialog that is missing or fails, shows the built-in dialog.
     */
    public void showConsentDialog(Activity context,int mode) {
        ConsentCustomDialog oguryDialog = mode == 1 ? ConsentDialogFactory.create(CLASS_OGURY_CONSENT_MANAGER) : null;
        try {
            if (oguryDialog == null || !oguryDialog.showConsentDialog(context)) {
                new AdSDKConsentDialog().showConsentDialog(context);
            }
        } catch (Throwable t) {
            // showConsentDialog on the custom dialog may throw any Throwable. Every such failure
            // falls back to the built-in dialog.
            AdSdkLog.v("showConsentDialog failed " + t);
            new AdSDKConsentDialog().showConsentDialog(context);
        }
        // Registered whichever dialog was shown.
        registerConsentListener();
    }

    /**
     * Set only through setEUAudience. It is false by default and is one of the two inputs to
     * isEnableGdpr.
     */
    private boolean mEUAudience = false;

    public void setEUAudience(boolean isEUAudience) {
        AdSdkLog.v(" setEUAudience "  + isEUAudience);
        mEUAudience = isEUAudience;
    }

    private boolean isEuAudience(){
        return mEUAudience;
    }

    /**
     * Returns mSupportedGDPR OR the EU flag. Only onUpdateSuccess writes mSupportedGDPR; a cached
     * value or a failure leaves it alone. The field therefore stays false until an update
     * succeeds, and the result uses whatever it holds at the return. The MoPub
     * shouldShowConsentDialog value is only logged.
     */
    public boolean isEnableGdpr() {

        AdSdkManager.getInstance().getConfigManager()
                .getBoolean(BOOLEAN_GDPR_SHOW, new AdSdkConfigManager.AdSdkConfigListener<Boolean>() {
                    @Override
                    public void onUpdateSuccess(AdSdkConfigManager.ConfigType configType, String s, Boolean aBoolean) {
                        AdSdkLog.v(" onUpdateSuccess " + BOOLEAN_GDPR_SHOW + " value: " + aBoolean);
                        mSupportedGDPR = aBoolean;
                    }

                    @Override
                    public void onCacheSuccess(AdSdkConfigManager.ConfigType configType, String s, Boolean aBoolean) {

                    }

                    @Override
                    public void onUpdateFailed(AdSdkConfigManager.ConfigType configType, String s, AdSdkConfigErrorCode adSdkConfigErrorCode) {

                    }
                });
        PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();

        AdSdkLog.v("isEnableGdpr mSupportedGDPR " + mSupportedGDPR
                + " isEuAudience "  + isEuAudience()
                + " shouldShowConsentDialog " + (personalInformationManager != null && personalInformationManager.shouldShowConsentDialog()) );
        return mSupportedGDPR || isEuAudience();
    }

    /**
     * Does nothing when MoPub has no PersonalInfoManager. Otherwise it shows the dialog at once if
     * it is ready, or loads it first. A failed load shows a short toast on the given context.
     */
    public void showMopubConsentDialog(Context context) {
        PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        if (personalInformationManager != null) {
            if (personalInformationManager.isConsentDialogReady()) {
                personalInformationManager.showConsentDialog();
            } else {
                personalInformationManager.loadConsentDialog(new ConsentDialogListener() {
                    @Override
                    public void onConsentDialogLoaded() {
                        // Checked again because readiness after loading is not assumed. A loaded
                        // but unready dialog is silently not shown.
                        if (personalInformationManager.isConsentDialogReady()) {
                            personalInformationManager.showConsentDialog();
                        }
                    }

                    @Override
                    public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                        Toast.makeText(context, "Sorry, Consent dialog load failed. Please try again. ", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    // GDPR value passed to demand partners: 0 revokes, 1 grants
    private void disableGdprForThirdPart() {
        AdSdkLog.v("enableGdprForThirdPart ");
        updateMopubGdpr(false);
        updateFyberGdpr(0);
        updateAPSGdpr(0);
    }

    private void enableGdprForThirdPart() {
        AdSdkLog.v("enableGdprForThirdPart ");
        updateMopubGdpr(true);
        updateFyberGdpr(1);
        updateAPSGdpr(1);
    }

    /**
     * Sends the IAB string to the SMA_ preference keys and to the adapter behind updateFyberGdpr.
     */
    private void updateIabString(String iabString) {
        updateSmaatoGdpr(iabString);
        updateFyberGdpr(iabString);
    }

    private void updateSmaatoGdpr(String iabString) {
        // Needs mContext from init. apply writes to disk asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // The subject flag is always written as the string "1", whatever the consent string holds.
        editor.putString(SMA_IABCONSENT_SUBJECTTOGDPR, "1");
        editor.putString(SMA_IABCONSENT_CONSENTSTRING, iabString);
        editor.apply();
    }

    /**
     * Each adapter update builds its listener by class name and catches any Exception, and a null
     * listener is skipped. A missing or failing adapter therefore neither throws nor stops the
     * other updates in enableGdprForThirdPart and disableGdprForThirdPart.
     */
    private void updateFyberGdpr(int gdprValue) {
        try {
            DemandConsentListener listener = DemandConsentFactory.create(CLASS_INNERACTIVEADAPTERCONFIGURATION);
            if (listener != null) {
                listener.onGDPRConsentChanged(gdprValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFyberGdpr(String iabString) {
        try {
            DemandConsentListener listener = DemandConsentFactory.create(CLASS_INNERACTIVEADAPTERCONFIGURATION);
            if (listener != null) {
                listener.onGDPRConsentChanged(iabString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAPSGdpr(int gdprValue) {
        try {
            DemandConsentListener listener = DemandConsentFactory.create(CLASS_APSADAPTERCONFIGURATION);
            if (listener != null) {
                listener.onGDPRConsentChanged(gdprValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateAPSGdpr(String iabString) {
        try {
            DemandConsentListener listener = DemandConsentFactory.create(CLASS_APSADAPTERCONFIGURATION);
            if (listener != null) {
                listener.onGDPRConsentChanged(iabString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped entirely until AdSdkAdManager reports MoPub init done. A consent change before then
     * is not passed to MoPub by this method.
     */
    private void updateMopubGdpr(boolean granted) {
        AdSdkLog.v("updateMopubGdpr " + granted);
        if (AdSdkAdManager.getInstance().isMopubInitDone()) {
            PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
            if (personalInformationManager != null) {
                if (granted) {
                    AdSdkLog.v("grantConsent ");
                    personalInformationManager.grantConsent();
                } else {
                    AdSdkLog.v("revokeConsent ");
                    personalInformationManager.revokeConsent();
                }
            }
        }
    }
}
