/*
 * Loads a small pool of native ads that promote other apps listed in remote config, and hands them
 * out in rotation. Construction starts a background thread that asks AdSdkConfigManager for the
 * json_local_natives JSON. Each cached or updated value is parsed into app entries, entries for
 * the host app or already-installed apps are dropped, and each remaining entry becomes a
 * LocalNative request whose body is built locally with a market link. Loaded ads are appended to
 * mLocalNativeAds by the shared network listener, and getAd cycles through that list with a static
 * counter. clear interrupts the loader thread and empties the pool.
 */
package com.ixbenex.ads.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixbenex.ads.R;
import com.adsdk.ads.entity.AdViewBinder;
import com.ixbenex.ads.entity.LocalNativeAppInfo;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.AdSdkSpUtil;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.mopub.nativeads.LocalAdRender;
import com.mopub.nativeads.LocalNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAdManager {
    private static final String TAG = LocalAdManager.class.getSimpleName();
    private static final boolean DEBUG = true;
    private static final String PLAY_APP_PREFIX = "market://details?id=";
    private static final String CONFIG_KEY_JSON_LOCAL_NATIVE_CONFIG = "json_local_natives";
    private static final String JSON_LOCAL_NATIVE_APPS = "local_apps";
    /**
     * Field names read from each entry of the local_apps array; a missing one makes getString
     * throw, so that whole entry is skipped.
     */
    private static String JSON_PACKAGE_NAME = "packageName";
    private static String JSON_APP_ICON = "iconUrl";
    private static String JSON_APP_IMAGE = "imgUrl";
    private static String JSON_APP_TITLE = "title";
    private static String JSON_APP_DETAIL = "detail";

    /**
     * Keys of the native JSON body built in buildNativeValues; that body is stored in the local
     * extras under JSON_BODY_KEY.
     */
    public static final String KEY_CLK = "clk";
    public static final String KEY_CLKTRACKER = "clktracker";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "text";
    public static final String KEY_ICONIMAGE = "iconimage";
    public static final String KEY_MAINIMAGE = "mainimage";
    public static final String KEY_CTATEXT = "ctatext";
    public static final String KEY_IMPTRACKER = "imptracker";
    private static final String JSON_BODY_KEY = "com_mopub_native_json";

    /**
     * Ad unit id passed to every LocalNative request this manager makes.
     */
    private final String mADId;

    /**
     * Pool of loaded ads: appended by the listener's onNativeLoad, read by getAd and emptied by
     * clear. It is also the lock the loader thread holds while it starts the config lookup.
     */
    private final List<NativeAd> mLocalNativeAds = new ArrayList<>();
    private Context mContext;

    private LocalAdRender mLocalADRender;

    private MoPubNative.MoPubNativeNetworkListener mMoPubNativeNetworkListener;
    /**
     * Runs replenishLocalNative once with isIgnoreInstalledRepeat false; it reads mContext when it
     * runs, so it must not start before the constructor has set that field.
     */
    private Thread mLocalAdsThread = new Thread() {
        @Override
        public void run() {
            synchronized (mLocalNativeAds) {
                replenishLocalNative(mContext, false);
            }
        }
    };
    /**
     * Rotation counter for getAd; because it is static, every LocalAdManager instance shares it,
     * so one instance's sequence shifts when another instance hands out ads.
     */
    private static volatile int mIndex = 0;

    public LocalAdManager(Context context, String mADId, AdViewBinder bind) {
        this.mContext = context;
        this.mLocalADRender = buildAdRender(bind);
        this.mADId = mADId;

        // Only a successful load changes state; failures and content-load events are just logged,
        // so an app whose request fails never enters the pool.
        mMoPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                Log.v(TAG, "onNativeLoad "+nativeAd);
                mLocalNativeAds.add(nativeAd);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.v(TAG, "onNativeFail "+errorCode);
            }

            @Override
            public void onNativeContentLoad() {
                Log.v(TAG, "onNativeContentLoad ");
            }
        };
        // Started last so that context, render, ad id and listener are all set before the thread
        // builds any request.
        mLocalAdsThread.start();
    }

    /**
     * Returns null until at least one ad has loaded; otherwise each call advances the shared
     * counter and picks the next ad, wrapping around by pool size.
     */
    public NativeAd getAd(){
        int idx = getIndex();
        if(idx >= 0) {
            return mLocalNativeAds.get(idx);
        }
        return null;
    }
    /**
     * Interruption is only a signal to the loader thread; the pool is then emptied, so getAd
     * returns null until new ads load.
     */
    public void clear(){
        try {
            mLocalAdsThread.interrupt();
        }catch(Exception e){
            Log.w(TAG, "interrupt exception "+e.getMessage());
        }
        mLocalNativeAds.clear();
    }

    /**
     * Parses config text of the form {"local_apps":[{...}, ...]} into app entries. Returns null
     * for empty text, for invalid JSON, or when local_apps is missing. Returns an empty list when
     * no entry qualifies, and entries with an empty packageName are dropped.
     */
    private List<LocalNativeAppInfo> updateInfo(String text) {
        if (DEBUG) {
            Log.d(TAG, " local native info = " + text);
        }
        List<LocalNativeAppInfo> list = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONArray jsonArray = new JSONObject(text).getJSONArray(JSON_LOCAL_NATIVE_APPS);
                if (jsonArray != null) {
                    list = new ArrayList<>();
                    LocalNativeAppInfo info;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (!TextUtils.isEmpty(object.getString(JSON_PACKAGE_NAME))) {
                                info = new LocalNativeAppInfo();
                                info.packageName = object.getString(JSON_PACKAGE_NAME);
                                info.iconUrl = object.getString(JSON_APP_ICON);
                                info.imgUrl = object.getString(JSON_APP_IMAGE);
                                info.title = object.getString(JSON_APP_TITLE);
                                info.desc = object.getString(JSON_APP_DETAIL);
                                if (DEBUG) {
                                    Log.d(TAG, "info = " + info.toString());
                                }
                                list.add(info);
                            }
                        } catch (JSONException e) {
                            // Only this entry is skipped; the later ones are still read
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Looks up the local-native config and passes each delivered value through updateInfo and then
     * updateLocalInfo. A cached value and a later updated value both trigger requests, so an app
     * can be requested once per callback. A failed update does nothing.
     */
    private void replenishLocalNative(final Context context, final boolean isIgnoreInstalledRepeat) {
        AdSdkManager.getInstance().getConfigManager()
                .getString(CONFIG_KEY_JSON_LOCAL_NATIVE_CONFIG,
                        new AdSdkConfigManager.AdSdkConfigListener() {
                            @Override
                            public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Object value) {
                                if (key.equals(CONFIG_KEY_JSON_LOCAL_NATIVE_CONFIG)) {
                                    updateLocalInfo(context, updateInfo((String) value), isIgnoreInstalledRepeat);
                                }
                            }

                            @Override
                            public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Object value) {
                                if (key.equals(CONFIG_KEY_JSON_LOCAL_NATIVE_CONFIG)) {
                                    updateLocalInfo(context, updateInfo((String) value), isIgnoreInstalledRepeat);
                                }
                            }

                            @Override
                            public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode errorCode) {
                            }
                        });
    }

    /**
     * Requests an ad for each entry, skipping the host app's own package and any package that
     * isInstallRecommendApp reports as installed; a null or empty list makes no requests.
     */
    private void updateLocalInfo(Context context, List<LocalNativeAppInfo> list, boolean isIgnoreInstalledRepeat) {
        if (list != null && list.size() > 0) {
            LocalNativeAppInfo info;
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);
                if (TextUtils.equals(getCurrentAppPackageName(context), info.packageName)) {
                    if (DEBUG) {
                        Log.d(TAG, "is same package name");
                    }
                } else {
                    boolean flag = isInstallRecommendApp(context, info.packageName, isIgnoreInstalledRepeat);
                    if (flag) {
                        if (DEBUG) {
                            Log.d(TAG, " already installed");
                        }
                    } else {
                        requestLocalNative(info);
                    }
                }
            }
        }
    }

    /**
     * Returns null if getPackageName throws; null never equals an entry's non-empty package name,
     * so no entry is then skipped as the host app.
     */
    private static String getCurrentAppPackageName(Context context) {
        String pkgName = null;
        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * Returns true when the package should not be promoted: an empty name, or a package
     * PackageManager finds, including uninstalled ones it still tracks under
     * GET_UNINSTALLED_PACKAGES. A lookup failure, such as NameNotFoundException for an unknown
     * package, returns false, so that app is requested. When isIgnoreInstalledRepeat is false, a
     * found package is also recorded, e.g. com.example.game is stored as com_example_game = true.
     */
    private static boolean isInstallRecommendApp(Context context, String packageName, boolean isIgnoreInstalledRepeat) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        boolean flag = true;
        PackageManager pManager = context.getPackageManager();
        try {
            ApplicationInfo info = pManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (TextUtils.isEmpty(info.packageName)) {
                return false;
            } else {
                if (isIgnoreInstalledRepeat) {
                    return true;
                } else {
                    try {
                        // remember the installed app under its package name with dots replaced
                        String key = packageName.replaceAll("\\.", "_");
                        AdSdkSpUtil.getInstance().put(key, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return flag;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Translates the SDK's AdViewBinder ids into a MoPub ViewBinder for the render; bodyId is
     * bound as the text view, and the privacy icon id is fixed at 0.
     */
    private LocalAdRender buildAdRender(AdViewBinder bind) {
        ViewBinder.Builder builder = new ViewBinder.Builder(bind.layoutId);
        builder.mainImageId(bind.mainImageId)
                .iconImageId(bind.iconImageId)
                .titleId(bind.titleId)
                .textId(bind.bodyId)
                .callToActionId(bind.callToActionId)
                .privacyInformationIconImageId(0);
        return new LocalAdRender(builder.build());
    }

    /**
     * Builds the ad content locally rather than fetching it. The body holds fixed impression and
     * click tracker strings, the entry's title, description and image URLs, a localized install
     * label and a market click URL. If a put throws, the returned map still holds the partly
     * filled object.
     */
    private Map<String, Object> buildNativeValues(LocalNativeAppInfo info) {
        Map<String, Object> localExtras = new HashMap<>();
        String market_url = null;
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_IMPTRACKER, "local_native_impression");
            json.put(KEY_CLKTRACKER, "local_native_click");
            json.put(KEY_TITLE, info.title);
            json.put(KEY_TEXT, info.desc);
            json.put(KEY_MAINIMAGE, info.imgUrl);
            json.put(KEY_ICONIMAGE, info.iconUrl);
            json.put(KEY_CTATEXT, mContext.getResources().getString(R.string.mavl_install));
            market_url = getMarketUrl((String) info.packageName);
            json.put(KEY_CLK, market_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        localExtras.put(JSON_BODY_KEY, json);
        return localExtras;
    }

    /**
     * Each call creates a new LocalNative, so every app entry gets its own request; its result
     * arrives through the shared listener.
     */
    private void requestLocalNative(LocalNativeAppInfo info) {
        LocalNative localNative = new LocalNative(mContext, mADId, mLocalADRender, mMoPubNativeNetworkListener, false);
        localNative.setLocalExtras(buildNativeValues(info));
        localNative.makeRequest();
    }
    /**
     * Advances the counter before use. With a fresh counter and three ads, calls return 1, then 2,
     * then 0. An empty pool returns -1 and leaves the counter unchanged.
     */
    private int getIndex(){
        int size = mLocalNativeAds.size();
        if(size > 0){
            int next = Math.max(mIndex, 0);
            //避免int越界
            if(mIndex == Integer.MAX_VALUE){
                mIndex = 0;
            }
            mIndex = ++next;
            return mIndex % size;
        }
        return -1;
    }

    /**
     * The referrer is already percent-encoded, so it stays a single query parameter, and only the
     * host app's label is encoded here. For package com.example.game and a host labelled My App,
     * the URL ends in utm_campaign%3DMy%20App.
     */
    private String getMarketUrl(String pkgName) {
        return PLAY_APP_PREFIX
                + pkgName
                + "&referrer="
                + "utm_source%3Dappcross"
                + "%26utm_medium%3Dlocalnative%26utm_campaign%3D"
                + Uri.encode(getAppName(mContext, mContext.getPackageName()));
    }

    private Resources getResourcesByLocale(Resources resources, String language) {
        Configuration conf = new Configuration(resources.getConfiguration());
        Locale targetLocale = new Locale(language);
        conf.locale = targetLocale;
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf);
    }

    /**
     * Falls back to the package name itself when PackageManager cannot find the package.
     */
    public String getAppName(Context context, String pkgName) {
        PackageManager pManager = context.getPackageManager();
        ApplicationInfo info;
        String appName = pkgName;
        try {
            info = pManager.getApplicationInfo(pkgName, 0);
            appName = info.loadLabel(pManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
}
