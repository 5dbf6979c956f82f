package com.adsdk.ads.consent;

/**
 * Consent changes are pushed to one demand source through these callbacks; the int status is
 * always one of ACCEPT, REJECT or UNKNOWN.
 */
public interface DemandConsentListener {
    /**
     * 同意
     */
    int ACCEPT = 1;

    /**
     * 拒绝
     */
    int REJECT = 0;

    /**
     * 未知/无法获取
     */
    int UNKNOWN = -1;

    /**
     * 同意状态变化回调
     *
     * @param status 同意状态
     * @link {@link #ACCEPT}{@link #REJECT}{@link #UNKNOWN}
     */
    void onGDPRConsentChanged(int status);

    /**
     * 同意数据
     *
     * @param consentData 同意数据
     */
    void onGDPRConsentChanged(String consentData);

    /**
     * CCPA 同意数据
     *
     * @param ccpaData ccpa 同意数据
     */
    void onCCPAChanged(String ccpaData);
}
