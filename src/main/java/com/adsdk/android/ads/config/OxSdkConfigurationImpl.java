package com.adsdk.android.ads.config;

/**
 * Configuration held by each manager. The state stays UNKNOWN until a manager copies it from its
 * SDK after initialization.
 */
public class OxSdkConfigurationImpl implements OxSdkConfiguration {
    private volatile ConsentDialogState mConsentDialogState = ConsentDialogState.UNKNOWN;

    @Override
    public ConsentDialogState getConsentDialogState() {
        return mConsentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        mConsentDialogState = consentDialogState;
    }
}
