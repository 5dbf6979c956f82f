/*
 * Adapts the Flurry native-ad SDK to the AdLoader contract. The constructor starts the Flurry
 * agent when an API key is configured. loadAd then creates a FlurryAdNative with location, gender
 * and age targeting, and requestAd fetches it. Results come back through the
 * FlurryAdNativeListener callbacks: onFetched wraps the ad in a FlurryNativeAd view that getAdView
 * returns, onError reports fetch failures, and the other callbacks only send stats. loadAd must
 * come before requestAd; otherwise requestAd reports "loader is null". loadAd, requestAd and
 * getAdView take lock around the shared fields.
 */
package com.calldorado.android.ad.adaptor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import c.AdConfig;
import c.AdEventType;
import c.AdLoader;
import c.CalldoradoLogger;
import c.CalldoradoServices;
import c.LocationHelper;
import c.UserProfile;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;

import java.util.Calendar;

public class FlurryLoader extends AdLoader implements FlurryAdNativeListener {

    private final String TAG = FlurryLoader.class.getSimpleName();

    private final Context appContext;
    private final String apiKey;
    private final Object lock = new Object();
    private FlurryAdNative nativeAd = null;
    private RelativeLayout adContainer;
    /**
     * Set once a failure has been reported to the listener, so a later exception or fetch error
     * does not report it again. loadAd clears it for each new ad.
     */
    private boolean errorNotified = false;

    public FlurryLoader(Context context, AdConfig config) {
        super();
        appContext = context;
        apiKey = config.getApiKey();
        adUnitId = config.getAdUnitId();
        providerName = "flurry";
        CalldoradoLogger.debug(TAG, "API key set: " + (apiKey != null));
        CalldoradoLogger.debug(TAG, "AdUnitId: " + adUnitId);

        // Without an API key the agent is never built. loadAd then does nothing, and requestAd
        // reports "API key is null".
        if (apiKey != null) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                        }
                    })
                    .build(context, apiKey);
        }
    }

    @Override
    public void loadAd() {
        synchronized (lock) {
            // Both an ad unit id and an API key are required. Otherwise nativeAd keeps its
            // previous value, which is null unless an earlier load created it.
            if (!TextUtils.isEmpty(adUnitId) && apiKey != null) {
                nativeAd = new FlurryAdNative(appContext, adUnitId);
                FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();

                Location location = LocationHelper.getLastLocation(appContext);

                if (location != null) {
                    flurryAdTargeting.setLocation((float) location.getLatitude(), (float) location
                            .getLongitude());
                }

                UserProfile userProfile = CalldoradoServices.getInstance(appContext).getUserProfileService()
                        .getProfile("allInOne");

                String gender = null;
                if (userProfile != null) {
                    gender = userProfile.gender;
                }

                if (!TextUtils.isEmpty(gender)) {
                    // Any non-empty gender other than "male" or "female" is sent as UNKNOWN. An
                    // empty or missing gender sets no gender targeting at all.
                    FlurryGender flurryGender = FlurryGender.UNKNOWN;

                    if (gender.equals("male")) {
                        flurryGender = FlurryGender.MALE;
                    } else if (gender.equals("female")) {
                        flurryGender = FlurryGender.FEMALE;
                    }

                    flurryAdTargeting.setGender(flurryGender);
                }

                userProfile = CalldoradoServices.getInstance(appContext).getUserProfileService()
                        .getProfile("allInOne");

                Calendar
                        calendar =
                        userProfile != null ? LocationHelper.toCalendar(userProfile.birthDate) :
                                null;

                // A result of -1 leaves the age untargeted, for example when there is no profile
                // and the calendar is null.
                int age = LocationHelper.getAge(calendar);
                if (age != -1) flurryAdTargeting.setAge(age);
                nativeAd.setTargeting(flurryAdTargeting);
                errorNotified = false;

                nativeAd.setListener(this);
                // loadAd only prepares the ad and starts the Flurry session. Nothing is fetched
                // until requestAd calls fetchAd.
                FlurryAgent.onStartSession(appContext);
            }

        }
    }

    @Override
    public void requestAd(Context c) {
        synchronized (lock) {
            if (apiKey == null) {
                listener.onAdFailed("API key is null");
            } else if (nativeAd != null) {
                try {
                    nativeAd.fetchAd();

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown by fetchAd is reported to the listener at most once per
                    // load, guarded by errorNotified. It is not reported when no listener is set.
                    if (listener != null && !errorNotified) {
                        sendStat(c, AdEventType.AD_FAILED, "flurry");
                        listener.onAdFailed(e.getMessage());
                        errorNotified = true;
                    }
                }
            } else {
                sendStat(c, AdEventType.AD_FAILED, "flurry");
                listener.onAdFailed("loader is null");
            }
        }
    }

    @Override
    public ViewGroup getAdView() {
        synchronized (lock) {
            return adContainer;
        }
    }

    @Override
    public void onFetched(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onFetched");

        CalldoradoLogger.info(TAG, "onReceiveAd  " + Thread.currentThread());

        sendStat(appContext, AdEventType.AD_LOADED, "flurry");

        // For an expired ad, AD_LOADED is still sent, but the listener gets neither onAdLoaded nor
        // onAdFailed. resultReceived also stays unchanged.
        if (!flurryAdNative.isExpired()) {
            FlurryNativeAd flurryNativeAd = new FlurryNativeAd(appContext);
            flurryNativeAd.bind(flurryAdNative, 0);

            adContainer = flurryNativeAd;
            // The wrapper view is handed to the SDK as the tracking view, so the SDK tracks the
            // view that is actually shown.
            flurryAdNative.setTrackingView(adContainer);
            resultReceived = true;
            listener.onAdLoaded();
        }

    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onShowFullscreen");

        sendStat(appContext, AdEventType.AD_FULLSCREEN_SHOWN, "flurry");
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onCloseFullscreen");

        sendStat(appContext, AdEventType.AD_FULLSCREEN_CLOSED, "flurry");
    }

    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onAppExit");

        sendStat(appContext, AdEventType.AD_APP_EXIT, "flurry");
    }

    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {
        sendClickStat(appContext, "flurry");
        CalldoradoLogger.info(TAG, "Flurry onClicked");
        super.onAdClicked(appContext, "Flurry");
    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onImpressionLogged");

        sendStat(appContext, AdEventType.AD_IMPRESSION, "flurry");
    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onExpanded");

        sendStat(appContext, AdEventType.AD_EXPANDED, "flurry");
    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {
        CalldoradoLogger.info(TAG, "Flurry onCollapsed");

        sendStat(appContext, AdEventType.AD_COLLAPSED, "flurry");
    }

    @Override
    public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
        // Only FETCH errors are handled. A fetch failure is reported only if no earlier result set
        // resultReceived and no failure was already reported. Both flags are then set, so later
        // errors stay silent.
        if (flurryAdErrorType.equals(FlurryAdErrorType.FETCH)) {
            CalldoradoLogger.info(TAG, "onFailedToReceiveAd errorCode = " + i);
            if (!resultReceived) {
                resultReceived = true;
                if (!errorNotified) {
                    sendStat(appContext, AdEventType.AD_FAILED, "flurry");
                    if (flurryAdErrorType != null) {
                        listener.onAdFailed(flurryAdErrorType.toString());
                    } else {
                        listener.onAdFailed("FlurryAdErrorType is null");
                    }
                    errorNotified = true;
                }
            }
        }
    }
}
