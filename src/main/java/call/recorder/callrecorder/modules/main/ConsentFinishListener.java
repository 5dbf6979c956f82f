/*
 * Listens to the ad consent dialog started in runDeferredLoad(). Accept and reject do nothing,
 * while an unknown consent status closes the main screen.
 */
package call.recorder.callrecorder.modules.main;

import com.adsdk.android.ads.consent.OxAdSdkConsentManager;

class ConsentFinishListener implements OxAdSdkConsentManager.ConsentStatusListener {
    ConsentFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentAccept() {
    }

    @Override
    public void onConsentReject() {
    }

    @Override
    public void onConsentUnknown() {
        activity.finish();
    }

    final MainActivity activity;
}
