package com.adsdk.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.adsdk.common.AdSdkManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import call.recorder.callrecorder.AppStart;

/**
 * Test helper: the host app that starts the older ad SDK (com.adsdk.common.AdSdkManager), which
 * nothing in this app starts. Robolectric runs every test in one process, so the SDK's process-wide
 * singletons are first put back to a new process's state.
 */
public final class OldAdSdk {

    private OldAdSdk() {
    }

    /** Starts the SDK as a host app does, with MoPub's app id in the manifest meta-data. */
    public static Context start() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.ad.sdk.appid", "mopub-app-unit");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        clear(AdSdkManager.getInstance(), "mContext", "mAdSdkConfigManager");
        clear(AdSdkAdManager.getInstance(), "mContext", "mActivityWeakReference");
        clear(AdManager.class, "mInstance");
        clearStatic("com.adsdk.common.config.AdSdkFbRemoteConfig", "sInstance");
        AdSdkManager.getInstance().initialize(app, null);
        AppStart.idle();
        return app;
    }

    private static void clear(Object target, String... fields) {
        try {
            for (String name : fields) {
                Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
                field.setAccessible(true);
                field.set(target instanceof Class ? null : target, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clearStatic(String className, String field) {
        try {
            clear(Class.forName(className), field);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
