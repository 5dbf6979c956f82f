/*
 * Configuration-only banner adapter that never serves an ad. It copies server extras into the
 * shared ApsConfigManager singleton and initializes the APS SDK the first time an app id arrives.
 * It then reports a failure to the listener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.adsdk.aps.ApsConfigManager;
import com.adsdk.common.AdSdkLog;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;

import java.util.Map;

public class ApsConfigCustomBanner extends CustomEventBanner {

    private static final String APP_ID_KEY = "appId";
    private static final String MOPUB_ID_KEY = "mopubId";
    private static final String SLOT_ID_KEY = "slotId";
    private static final String TIME_OUT_KEY = "timeout";

    private ApsConfigManager mApsConfigManager;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> map, Map<String, String> serverExtras) {
        // Below KitKat all configuration is skipped, but the failure callback at the end still
        // fires.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mApsConfigManager = ApsConfigManager.getInstance();
            Object appId = serverExtras.get(APP_ID_KEY);
            Object mopubId = serverExtras.get(MOPUB_ID_KEY);
            Object slotId = serverExtras.get(SLOT_ID_KEY);
            Object timeOut = serverExtras.get(TIME_OUT_KEY);
            // Slot id and timeout are stored per mopubId, so both are dropped when mopubId is
            // absent; for example, mopubId "abc" with slotId "s1" calls setMopubApsId("abc",
            // "s1").
            if(mopubId != null)
            {
                String mopubIdString = String.valueOf(mopubId);
                if(slotId != null)
                    mApsConfigManager.setMopubApsId(mopubIdString, String.valueOf(slotId));
                if(timeOut != null)
                    mApsConfigManager.setApsTimeOut(mopubIdString, String.valueOf(timeOut));
            }
            try{
                //init APS SDK
                if (mApsConfigManager.getAppId() == null && appId != null) {
                    String appIdString = String.valueOf(appId);
                    mApsConfigManager.setAppId(appIdString);
                    AdRegistration.getInstance(appIdString, context);
                    AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP);
                    // Logging and test mode both follow the SDK debug flag, so they are on
                    // together or off together.
                    AdRegistration.enableLogging(AdSdkLog.isDebug());
                    AdRegistration.enableTesting(AdSdkLog.isDebug());
                    // Geolocation is enabled only on API levels below Marshmallow (23).
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        AdRegistration.useGeoLocation(true);
                    } else {
                        AdRegistration.useGeoLocation(false);
                    }
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                }
            }
            catch (Exception ex)
            {
                // Initialization exceptions are logged and swallowed, so the failure callback
                // below still runs.
                Log.w("","Cannot initial APS SDK ", ex);
            }
        }
        // Reporting a failure ends this load without showing anything, so mediation can move on to
        // the next ad source.
        if(customEventBannerListener != null)
            customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    }

    @Override
    protected void onInvalidate() {
    }

}
