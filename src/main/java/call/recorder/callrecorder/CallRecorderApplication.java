/*
 * Application entry point that brings up process-wide services in a fixed order. attachBaseContext
 * installs MultiDex and repairs WebView lock files before any WebView can exist in the process.
 * onCreate then starts MMKV, Firebase, the ad SDK (whose callbacks read remote config), commons,
 * Facebook, version tracking, the recorder module, keep-alive and session tracking. An
 * activity-lifecycle callback reapplies a saved locale to each new activity. The recording flag
 * and the singleton are static, so every component in the process shares them.
 */
package call.recorder.callrecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.commons.security.AudioModeHelper;
import call.recorder.callrecorder.commons.security.CommonsInitializer;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.keepalive.KeepAliveStarter;
import call.recorder.callrecorder.util.AnalyticsLogger;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.LocaleUtil;
import call.recorder.callrecorder.util.SessionTracker;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.OxAdSdkManager;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CallRecorderApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null to anything that runs before that point.
     */
    private static CallRecorderApplication instance;
    /**
     * Static and shared by the whole process; the instance accessors lock on the Application
     * object, not on the class.
     */
    private static volatile boolean recording;

    public static synchronized CallRecorderApplication getInstance() {
        return instance;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void setRecording(boolean recording) {
        CallRecorderApplication.recording = recording;
    }

    /**
     * WebView.setDataDirectorySuffix must be called before any WebView is used in the process, so
     * the lock clean-up runs here, ahead of onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        clearWebViewLocks(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcall/recorder/callrecorder/CallRecorderApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // init firebase
        instance = this;
        // MmkvPrefs is read from here on (remote config, version, recorder module), so MMKV comes first.
        MMKV.initialize(this);
        // Firebase is initialized before the ad SDK because the ad callbacks below read
        // FirebaseRemoteConfig.
        FirebaseApp.initializeApp(this);
        // Any exception from the ad SDK setup or the config fetch is printed, and startup
        // continues.
        try {
            OxAdSdkManager.getInstance().setDefaultMediationPlatform(0);
            OxAdSdkManager.getInstance().initialize(this, new OnSdkInitializationListener() {
                @Override
                public void onInitializationComplete() {

                }
            });
            OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
                @Override
                public void logEvent(String eventName, Bundle bundle) {
                    AnalyticsLogger.logFirebaseEvent(CallRecorderApplication.this,eventName,bundle);
                }
                @Override
                public double[] getTopValuesConfig() {
                    // Six thresholds in a fixed order from top 10% to top 60%, read on each call,
                    // so they follow the currently active remote config.
                    double[] values = {FirebaseRemoteConfig.getInstance().getDouble("s_ad_top10percent"),FirebaseRemoteConfig.getInstance().getDouble("s_ad_top20percent"),
                            FirebaseRemoteConfig.getInstance().getDouble("s_ad_top30percent"),FirebaseRemoteConfig.getInstance().getDouble("s_ad_top40percent"),
                            FirebaseRemoteConfig.getInstance().getDouble("s_ad_top50percent"),FirebaseRemoteConfig.getInstance().getDouble("s_ad_top60percent")};
                    return values;
                }
                @Override
                public int getEventLevel() {
                    // The long config value is narrowed to int.
                    return (int) FirebaseRemoteConfig.getInstance().getLong("adsdk_log_level");
                }
            });
            // The fetch runs only when at least one FirebaseApp is registered for this context.
            if (!FirebaseApp.getApps(this).isEmpty()) {
                RemoteConfigManager.getInstance().fetchConfig2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initialize commons
        CommonsInitializer.getInstance().init(this);
        // facebook
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // App versions
        AppVersion.updateVersionRecord(this);
        // Update log level
        AppLog.setLogLevel(false);

        try {
            // A stored 0L means "not yet recorded", so the first-open time is written only once.
            // The two stores get separate currentTimeMillis calls, so their values can differ by a
            // few milliseconds.
            Long firstOpenTime = (Long) PreferenceStore.getValue(this, "acr_new_pref", "pref_first_open_app_time", 0L);
            if (firstOpenTime == 0L) {
                PreferenceStore.putValue(this, "acr_new_pref", "pref_first_open_app_time", System.currentTimeMillis());
                MmkvPrefs.put("pref_first_open_time", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Set audio mode
        AudioModeHelper.setupAudioMode(this);

        // Initialize call module
        RecorderManager.getInstance(getApplicationContext()).initCallModule();

        // keep alive
        KeepAliveStarter.startAll(this);

        // ad enable
        if (!AppVersion.isFirstInstall(this)) {
            // Runs on every launch of a non-first install; first installs never set the flag here.
            PreferenceStore.putValue(this, "pref_call_full_ad_enable", true);
        }

        SessionTracker.getInstance().registerSessionTracking(this);
        // Registered last, so activities created before this point are not covered by the locale
        // callback.
        registerActivityLifecycleCallbacks(activityCallbacks);
        StoragePaths.migrateStorage(this);

    }

    /**
     * On each activity creation, applies the locale saved in MMKV unless LocaleUtil reports one is
     * already set on that activity.
     */
    Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String language = MmkvPrefs.get("switch_locale_language","");
            String country = MmkvPrefs.get("switch_locale_country","");
            // Both parts must be non-empty; for example, language "pt" and country "BR" give new
            // Locale("pt", "BR"), while a saved language with an empty country is ignored.
            if(!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country) && !LocaleUtil.isLocaleSet(activity)){
                LocaleUtil.setLocale(activity,new Locale(language,country),false);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    /*

     1.找到 Webview 存储目录
     distinct 重复的锁文件

     app_webview/webview_data.lock
     app_webview_{process_suffix}/webview_data.lock

     if (huaweiDevice)
     app_hws_webview/webview_data.lock
     app_hws_webview_{process_suffix}/webview_data.lock


     2.删除插入锁文件，复原锁文件


     */
    private static void clearWebViewLocks(Context context) {
        // Application.getProcessName and WebView.setDataDirectorySuffix both exist only from API
        // 28 (P), so older devices skip the whole routine.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            Set<String> lockFilePaths = new HashSet<>();
            String dataDir = context.getDataDir().getAbsolutePath();
            String currentProcess = getProcessName();
            // The main process is identified by its process name equalling the package name.
            boolean isMainProcess = TextUtils.equals(context.getPackageName(), currentProcess);

            if (!isMainProcess) {
                // If the process name comes back empty, the package name is used as the suffix so
                // that the WebView directory name is still distinct.
                if (TextUtils.isEmpty(currentProcess)) {
                    currentProcess = context.getPackageName();
                }
                // Gives this non-main process its own WebView data directory; for a process
                // "pkg:push" the lock path becomes dataDir/app_webview_pkg:push/webview_data.lock.
                WebView.setDataDirectorySuffix(currentProcess);
                String processSuffix = "_" + currentProcess;
                // 子进程模式
                lockFilePaths.add(dataDir + "/app_webview" + processSuffix + "/webview_data.lock");
                if (isHuaweiDevice()) {
                    lockFilePaths.add(dataDir + "/app_hws_webview" + processSuffix + "/webview_data.lock");
                }
            } else {
                // The main process checks both the unsuffixed directory and one suffixed with its
                // own name.
                String processSuffix = "_" + currentProcess;
                // 主进程模式
                lockFilePaths.add(dataDir + "/app_webview/webview_data.lock");
                lockFilePaths.add(dataDir + "/app_webview" + processSuffix + "/webview_data.lock");
                if (isHuaweiDevice()) {
                    lockFilePaths.add(dataDir + "/app_hws_webview/webview_data.lock");
                    lockFilePaths.add(dataDir + "/app_hws_webview" + processSuffix + "/webview_data.lock");
                }
            }

            // HashSet iteration order is unspecified, so when several candidates exist, which one
            // is processed is not fixed.
            for (String path : lockFilePaths) {
                File file = new File(path);
                if (file.exists()) {
                    unlockWebViewFile(file);
                    // only the first existing lock file is handled
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful tryLock means no other process holds the file, so the lock is released at once.
     * A null result means another process holds it, so the file is deleted and recreated empty.
     */
    private static void unlockWebViewFile(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            FileLock lock = channel.tryLock(); // 尝试获取锁

            if (lock != null) {
                lock.close(); // 释放锁
            } else {
                boolean deleteSuccess = file.delete(); // 尝试删除文件
                ensureFileExists(file, deleteSuccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as tryLock throwing, also falls back to deleting the file and
            // recreating it if it still existed.
            boolean deleteSuccess = file.exists() ? file.delete() : false;
            ensureFileExists(file, deleteSuccess);
        }
    }

    /**
     * The file is recreated only when the delete succeeded and nothing has replaced it, leaving an
     * empty lock file in place.
     */
    private static void ensureFileExists(File file, boolean deleteSuccess) {
        try {
            if (deleteSuccess && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isHuaweiDevice() {
        // This is a case-sensitive substring match, so a manufacturer string of "Huawei" does not
        // match.
        return android.os.Build.MANUFACTURER.contains("HUAWEI");
    }

}
