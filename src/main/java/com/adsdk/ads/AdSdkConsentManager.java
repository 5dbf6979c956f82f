/*
 * Links GDPR consent across three places: the MoPub personal-info manager, the Ogury consent
 * prompt and two IAB consent keys in the app's default SharedPreferences. An int provider picks
 * the path, and any value other than the two handled does nothing. Preloading only fetches or
 * asks, with empty callbacks. Showing acts on the result: an Ogury answer is copied into MoPub as
 * a grant or a revoke and then logged. The status checks read MoPub's current consent state on
 * every call.
 */
package com.adsdk.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.adsdk.common.AppUtils;
import com.adsdk.common.EventLogger;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;

class AdSdkConsentManager {

    private static final String SMA_IABCONSENT_CONSENTSTRING = "IABConsent_ConsentString";
    private static final String SMA_IABCONSENT_SUBJECTTOGDPR = "IABConsent_SubjectToGDPR";

    /**
     * Writes subject "1" and consent "0". enableGdprForThirdPart writes the same subject value, so
     * the two methods differ only in the consent string. apply() updates the preferences in memory
     * at once and writes them to disk in the background.
     */
    void disableGdprForThirdPart(Context context) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putString(SMA_IABCONSENT_SUBJECTTOGDPR, "1");
        sp.putString(SMA_IABCONSENT_CONSENTSTRING, "0");
        sp.apply();
    }

    void enableGdprForThirdPart(Context context) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putString(SMA_IABCONSENT_SUBJECTTOGDPR, "1");
        sp.putString(SMA_IABCONSENT_CONSENTSTRING, "1");
        sp.apply();
    }

    /**
     * Each of the three status checks compares against exactly one ConsentStatus, so any other
     * status makes all three return false.
     */
    boolean isConsentAccept() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        return personalInfoManager.getPersonalInfoConsentStatus().equals(ConsentStatus.EXPLICIT_YES);
    }

    boolean isConsentReject() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        return personalInfoManager.getPersonalInfoConsentStatus().equals(ConsentStatus.EXPLICIT_NO);
    }

    boolean isConsentUnset() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        return personalInfoManager.getPersonalInfoConsentStatus().equals(ConsentStatus.UNKNOWN);
    }

    /**
     * Returns whether MoPub wants its consent dialog shown; when no manager is available the
     * answer is false.
     */
    boolean isEnableGdpr() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (null != personalInfoManager) {
            return personalInfoManager.shouldShowConsentDialog();
        } else {
            return false;
        }
    }

    // provider: 0 = MoPub, 1 = Ogury
    void preloadConsentContent(final Context context, int provider) {
        // Both branches discard the outcome: the callbacks are empty, so nothing from them is
        // shown or recorded here.
        if (provider == 0) {
            final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            if (null != personalInfoManager) {
                personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                    @Override
                    public void onConsentDialogLoaded() {
                    }

                    @Override
                    public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                    }
                });
            }
        } else if (provider == 1) {
            // The Ogury asset key comes from app metadata, and with no entry no request is made.
            // This ask has an empty listener, so its answer never reaches MoPub or the event log,
            // as it does in showOguryConsentDialog.
            Object assetKey = AppUtils.loadDefaultsFromMetadata(context, "com.ad.sdk.orugyid");
            if (assetKey != null) {
                ConsentManager.ask(context, String.valueOf(assetKey), new ConsentListener() {
                    @Override
                    public void onComplete(ConsentManager.Answer answer) {
                    }

                    @Override
                    public void onError(ConsentException e) {
                    }
                });
            }
        }
    }

    // provider: 0 = MoPub, 1 = Ogury
    void showConsentDialog(final Context context, int provider) {
        if (provider == 0) {
            showMopubConsentDialog(context);
        } else if (provider == 1) {
            showOguryConsentDialog(context);
        }
    }

    /**
     * Shows the dialog at once if it is already loaded. Otherwise it loads the dialog and shows it
     * from the load callback, checking readiness again there. A failed load shows a short toast
     * asking the user to retry, and with no manager nothing happens.
     */
    void showMopubConsentDialog(final Context context) {
        final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (null != personalInfoManager) {
            if (personalInfoManager.isConsentDialogReady()) {
                personalInfoManager.showConsentDialog();
            } else {
                personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                    @Override
                    public void onConsentDialogLoaded() {
                        if (personalInfoManager.isConsentDialogReady()) {
                            personalInfoManager.showConsentDialog();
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

    void showOguryConsentDialog(final Context context) {
        Object assetKey = AppUtils.loadDefaultsFromMetadata(context, "com.ad.sdk.orugyid");
        if (assetKey != null) {
            ConsentManager.ask(context, String.valueOf(assetKey), new ConsentListener() {

                @Override
                public void onComplete(ConsentManager.Answer answer) {
                    // Full or partial approval grants MoPub consent, and any other answer revokes
                    // it. The event is logged even when no MoPub manager exists.
                    PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
                    if (null != personalInformationManager) {
                        if (answer == ConsentManager.Answer.FULL_APPROVAL || answer == ConsentManager.Answer.PARTIAL_APPROVAL) {
                            personalInformationManager.grantConsent();
                        } else {
                            personalInformationManager.revokeConsent();
                        }
                    }
                    EventLogger.logEvent(context, "Ogury_Dialog_Result: " + answer.name());
                }

                // Errors are ignored, which leaves MoPub consent unchanged.
                @Override
                public void onError(ConsentException e) {
                }
            });
        }
    }

}
