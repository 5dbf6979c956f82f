/*
 * Lazily created singleton that opens consent dialogs through ConsentManager.ask, using the app id
 * that OguryConfigCustomBanner stores with setAppId. Until that call mAppId is the empty string.
 * Both dialog methods return true as soon as ask has been started, not when the user answers. The
 * listeners ignore results, except for logging the IAB string after an answer completes.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.adsdk.ads.consent.ConsentCustomDialog;
import com.adsdk.common.AdSdkLog;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;

public class OguryConsentManager implements ConsentCustomDialog {

    private String mAppId = "";
    /**
     * The holder class delays creating the instance until getInstance is first called, and JVM
     * class initialization makes that creation happen exactly once across threads.
     */
    private static class OguryConsentManagerHolder {

        private static final OguryConsentManager INSTANCE = new OguryConsentManager();
    }

    public static final OguryConsentManager getInstance() {
        return OguryConsentManagerHolder.INSTANCE;
    }

    @Override
    public boolean preloadConsentDialog(Context context, String consentId) throws Throwable {
        if (mAppId != null) {
            ConsentManager.ask(context, consentId, new ConsentListener() {
                @Override
                public void onComplete(ConsentManager.Answer answer) {
                }

                @Override
                public void onError(ConsentException consentException) {
                }
            });
            return true;
        }
        return false;
    }

    void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public boolean showConsentDialog(Activity activity) throws Throwable {
        AdSdkLog.v("zzz showConsentDialog " + mAppId);
        // Copying to a local keeps the null check and the ask call on the same value, even if
        // setAppId runs in between.
        String appId = mAppId;
        if (appId != null) {
            ConsentManager.ask(activity, appId, new ConsentListener() {
                @Override
                public void onComplete(ConsentManager.Answer answer) {
                    AdSdkLog.v("zzz iabString " + ConsentManager.getIabString());
                }

                @Override
                public void onError(ConsentException consentException) {
                }
            });
            return true;
        }
        return false;
    }
}
