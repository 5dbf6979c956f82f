/*
 * Requests APS bids for banner, MREC, interstitial and video slots and hands the result to an
 * ApsRunnable within a deadline. Each request method records the slot type and size in fields,
 * lets loadAd configure AdRegistration and start the request, then posts the runnable to run after
 * delayTime. If the SDK answers before the deadline, the callback cancels that post and runs the
 * runnable at once, with keywords on success. A later answer only logs an event. Event names in
 * both callbacks are chosen from the slot type field.
 */
package com.adsdk.aps;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.ads.aps.ApsRunnable;
import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.EventLogger;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsIdManager {
    private static final String UUID = "uuid";

    private DTBAdSize mDTBAdSize;
    private DTBAdRequest mAdLoader;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager.
     * Construction must therefore happen on a thread with a Looper, and posted runnables run on
     * that thread.
     */
    private final Handler mHandler = new Handler();

    private static final int TARGET_BANNER = 1;
    private static final int TARGET_MREC = 2;
    private static final int TARGET_INTER = 3;
    private static final int TARGET_VIDEO = 4;

    /**
     * Zero until a request method sets it. With zero no switch case matches, so no load event is
     * logged.
     */
    private int mTargetSize = 0;

    public ApsIdManager() {
        mAdLoader = new DTBAdRequest();
    }

    /**
     * Throws before any request starts when no app id has been set. The caller's postDelayed is
     * then never reached, so the runnable is not scheduled.
     */
    private void loadAd(final ApsRunnable runnable, final long delayTime) throws Exception {
        final String appId = ApsConfigManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new Exception("Cannot load aps without app id");
        }
        final long loadTime = System.currentTimeMillis();
        JSONObject pubSettings = new JSONObject();
        try {
            pubSettings.put("aps_privacy", "1--");

        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }

        AdRegistration.getInstance(appId, AdSdkAdManager.getInstance().getAppContext());
        AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP);

        AdRegistration.enableLogging(AdSdkLog.isDebug());
        AdRegistration.enableTesting(AdSdkLog.isDebug());
        // Geolocation is enabled only below Android 6.0 (API 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AdRegistration.useGeoLocation(true);
        } else {
            AdRegistration.useGeoLocation(false);
        }
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
        // mDTBAdSize must already be set by the request method. The pub settings are attached to
        // that size object before it goes to the loader.
        mDTBAdSize.setPubSettings(pubSettings);
        mAdLoader.setSizes(mDTBAdSize);
        mAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                AdSdkLog.v("aps onFailure " + adError.getMessage());
                // A failure inside the deadline runs the runnable early without keywords, since
                // setKv is not called here. After the deadline the runnable is left to the delayed
                // post, and only the failure event is logged.
                if (System.currentTimeMillis() - loadTime < delayTime) {
                    // Clears only this request's pending post; runnables from other requests on
                    // this instance stay scheduled.
                    mHandler.removeCallbacks(runnable);
                    runnable.run();
                }
                Map<String, String> params = new HashMap<>();
                // The failure event carries the name of the APS error code's enum constant under
                // the key "error".
                params.put("error", adError.getCode().name());
                switch (mTargetSize) {
                    case TARGET_BANNER:
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_banner_failed", params);
                        break;
                    case TARGET_MREC:
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_mrec_failed", params);
                        break;
                    case TARGET_INTER:
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_full_failed", params);
                        break;
                    case TARGET_VIDEO:
                        EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_video_failed", params);
                        break;
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                AdSdkLog.v("aps onSuccess " + dtbAdResponse.getMoPubKeywords());
                // Example with delayTime 1000: a response at 400 ms cancels the post, attaches the
                // MoPub keywords, runs the runnable now and logs success. A response at 1200 ms
                // logs only the timeout event, and the runnable runs from the post without this
                // response's keywords.
                if (System.currentTimeMillis() - loadTime < delayTime) {
                    mHandler.removeCallbacks(runnable);
                    runnable.setKv(dtbAdResponse.getMoPubKeywords());
                    runnable.run();

                    switch (mTargetSize) {
                        case TARGET_BANNER:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_banner_success");
                            break;
                        case TARGET_MREC:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_mrec_success");
                            break;
                        case TARGET_INTER:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_full_success");
                            break;
                        case TARGET_VIDEO:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_video_success");
                            break;
                    }
                } else {
                    switch (mTargetSize) {
                        case TARGET_BANNER:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_banner_timeout");
                            break;
                        case TARGET_MREC:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_mrec_timeout");
                            break;
                        case TARGET_INTER:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_full_timeout");
                            break;
                        case TARGET_VIDEO:
                            EventLogger.logEvent(AdSdkManager.getInstance().getContext(), "Load_aps_video_timeout");
                            break;
                    }
                }
            }
        });
    }

    public void requestBannerAD(final ApsRunnable runnable, final String mApsId, final long delayTime) throws Exception {
        mTargetSize = TARGET_BANNER;
        // Banner bids use a fixed 320x50 slot under the given APS id.
        mDTBAdSize = new DTBAdSize(320, 50, mApsId);
        loadAd(runnable, delayTime);
        // Posted after loadAd returns. This delayed run is the deadline path that the callbacks
        // cancel when they answer in time.
        mHandler.postDelayed(runnable, delayTime);
    }

    public void requestInterstitialAD(final ApsRunnable runnable, final String mApsId, final long delayTime) throws Exception {
        mTargetSize = TARGET_INTER;
        // Interstitial uses the SDK's interstitial size type instead of explicit dimensions.
        mDTBAdSize = new DTBAdSize.DTBInterstitialAdSize(mApsId);
        loadAd(runnable, delayTime);
        mHandler.postDelayed(runnable, delayTime);
    }

    public void requestMrecAD(final ApsRunnable runnable, final String mApsId, final long delayTime) throws Exception {
        mTargetSize = TARGET_MREC;
        // MREC bids use a fixed 300x250 slot.
        mDTBAdSize = new DTBAdSize(300, 250, mApsId);
        loadAd(runnable, delayTime);
        mHandler.postDelayed(runnable, delayTime);
    }

    public void requestVideoAD(final ApsRunnable runnable, final String mApsId, final long delayTime) throws Exception {
        mTargetSize = TARGET_VIDEO;
        // Video bids use a fixed 480x320 slot.
        mDTBAdSize = new DTBAdSize(480, 320, mApsId);
        loadAd(runnable, delayTime);
        mHandler.postDelayed(runnable, delayTime);
    }
}
