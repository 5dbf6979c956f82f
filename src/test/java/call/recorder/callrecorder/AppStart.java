package call.recorder.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.interstitial.InterstitialManager;
import com.calldorado.android.ui.CardViews.CallLogDbHelper;
import com.calldorado.android.ui.CardViews.NewsDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.milelia.call.control.RecorderController;
import com.milelia.call.control.RecorderFacade;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.firebase.remoteconfig.RemoteConfigManager;
import call.recorder.callrecorder.commons.google.GoogleDriveManager;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.migration.RecordDbHelper;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.SongDatabaseHelper;
import call.recorder.callrecorder.dao.song.SongQuery;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.external.floatview.AdManager;
import call.recorder.callrecorder.external.floatview.FloatWindowManager;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.network.ServiceAccountManager;
import call.recorder.callrecorder.network.download.DownloadManager;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;
import common.WicHandler;
import localization.LocalizedStrings;

/** Test helper: the app as Android starts it, a new process for each test, the main looper and the storage. */
public final class AppStart {

    /** The process-wide singletons (static field "instance") that outlive Robolectric's per-test application. */
    private static final Class<?>[] SINGLETONS = {RecorderFacade.class, RecorderController.class,
            RecorderManager.class, DatabaseManager.class, SongDatabaseHelper.class, SongQuery.class,
            RecordDbHelper.class, PlayerController.class, MessageDispatcher.class, AdManager.class,
            FloatWindowManager.class, DownloadManager.class, OnlineAudioMerger.class, ServiceAccountManager.class,
            RemoteConfigManager.class, GoogleSignInManager.class, GoogleDriveManager.class,
            CalldoradoApplication.class, WicHandler.class, InterstitialManager.class, XMLAttributes.class,
            CallLogDbHelper.class, NewsDatabase.class, LocalizedStrings.class};

    static {
        // before anything loads ApiConfig, which reads the backend's address once
        call.recorder.backend.BackendServer.shared();
    }

    private AppStart() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The last test's singletons and event bus go, as in a new process (a delivery to the main thread
     * left pending at a test's end would otherwise block the later ones).
     */
    public static void freshProcess() {
        Object facade = ReflectionHelpers.getStaticField(RecorderFacade.class, "instance");
        if (facade != null) {
            try {
                app().unregisterReceiver(ReflectionHelpers.getField(facade, "phoneStateReceiver"));
            } catch (IllegalArgumentException registeredInAnEarlierTest) {
            }
        }
        for (Class<?> single : SINGLETONS) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AppVersion.class, "latestVersionInfo", null);
    }

    /** Shared storage mounted as on a phone. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StoragePaths keeps the first test's folders; the root is set to hold its Documents/.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.documentsDir.getParentFile().toPath());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends the manifest's launcher intent and follows InitActivity to the main screen. */
    public static MainActivity launch() {
        Application app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(InitActivity.class.getName(), launch.getComponent().getClassName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        idle();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Starts the activity that the given one started last, with the intent it was sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** Taps a control of the screen and starts the activity that the tap started. */
    public static <T extends Activity> T open(Activity from, View control, Class<T> expected) {
        control.performClick();
        idle();
        return follow(from, expected);
    }

    /** The next start the app asked for of the component (activity or service), passing over others; null for none. */
    public static Intent started(Class<?> component) {
        ShadowApplication shadow = shadowOf(app());
        boolean activity = Activity.class.isAssignableFrom(component);
        for (Intent next; (next = activity ? shadow.getNextStartedActivity() : shadow.getNextStartedService()) != null; ) {
            if (next.getComponent() != null && component.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Delivers the broadcast to the receivers the manifest declares for it, as Android does. */
    public static void deliver(Intent intent) {
        Application app = app();
        try {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Remote config values (key, value, ...) as the server would give them, seen by the app's
     * RemoteConfigManager and by the SDKs that read Firebase directly (one instance in a real process).
     */
    public static void remoteConfig(Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        RemoteConfigManager.getInstance().getRemoteConfig().setDefaultsAsync(values);
    }

    /** Puts back the app's remote config defaults. */
    public static void restoreRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.firebase_remote_config_defaults);
        RemoteConfigManager.getInstance().getRemoteConfig().setDefaultsAsync(R.xml.firebase_remote_config_defaults);
    }
}
