/*
 * Forwards GDPR consent status changes to the APS SDK. The string consent callback and the CCPA
 * callback do nothing.
 */
package com.adsdk.aps;

import com.adsdk.ads.consent.DemandConsentListener;
import com.adsdk.common.AdSdkLog;
import com.amazon.device.ads.AdRegistration;

/**
 * Has only the implicit no-argument constructor, which is what DemandConsentFactory.internalCreate
 * uses to build it by name.
 */
public class ApsConsentManager implements DemandConsentListener {
    @Override
    public void onGDPRConsentChanged(int status) {
        AdSdkLog.d("APSConsentConfig", "onGDPRConsentChanged " + status);
        // ACCEPT, REJECT and UNKNOWN map to explicit yes, explicit no and unknown. Any other value
        // leaves the APS consent status unchanged.
        switch (status) {
            case DemandConsentListener.ACCEPT:
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
                break;
            case DemandConsentListener.REJECT:
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO);
                break;
            case DemandConsentListener.UNKNOWN:
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.UNKNOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGDPRConsentChanged(String consentData) {

    }

    @Override
    public void onCCPAChanged(String ccpaData) {

    }
}
