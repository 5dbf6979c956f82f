package com.adsdk.android.ads.config;

/**
 * What the mediation SDK reported about the user when it initialized.
 */
public interface OxSdkConfiguration {

    /**
     * Whether the consent dialog applies to the user, as reported by the mediation SDK.
     */
    enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    ConsentDialogState getConsentDialogState();
}
