package call.recorder.callrecorder.modules.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;

/**
 * Test helper: plays the phone around the app. A paced microphone, the phone state broadcasts, the
 * media store (with {@link MediaStoreHost.Scanner} as the test's shadow) and a phone book, in a new
 * process (as AppStart.freshProcess() makes it).
 */
public final class PhoneHost {

    private static final List<ServiceController<?>> services = new ArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();
    public final File recordDir;

    /** A fresh app as the Application sets it up, recording into its own folder, without delays. */
    public PhoneHost() {
        AppStart.freshProcess();
        AppStart.mountStorage();
        MediaStoreHost.install();
        ContactsHost.install();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        recordDir = new File(app.getExternalFilesDir(null), "rec" + System.nanoTime());
        PreferenceStore.putValue(app, "save_audio_file_path", recordDir.getAbsolutePath() + "/");
        PreferenceStore.putValue(app, "pref_outgoing_delay_time", 0);
        PreferenceStore.putValue(app, "pref_incoming_delay_time", 0);
        microphone(10);
    }

    /** Sets the recording format (1 AMR, 2 WAV, 3 AAC, 4 MP3) as the settings screen does. */
    public void format(int formatId) {
        PreferenceStore.putValue(app, "pref_current_audio_file_format", formatId);
        RecorderManager.getInstance(app).getCallModule().setAudioFileFormat(formatId);
    }

    /** A microphone that hands out a tone, one buffer every {@code millis} ms. */
    public static void microphone(final long millis) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short s = (short) (8000 * Math.sin(n++ * 0.3));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                sleep(millis);
                return size;
            }
        });
    }

    /** The started service the app asked for last, created and started as Android does. */
    public <T extends android.app.Service> T startService(Class<T> type) {
        Intent intent = AppStart.started(type);
        assertTrue("no start of " + type.getSimpleName(), intent != null);
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(controller);
        AppStart.idle();
        return controller.get();
    }

    /** Destroys the services the test started, so none of them hears the next test's events. */
    public static void stopServices() {
        for (ServiceController<?> controller : services) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        RecorderManager manager = RecorderManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getCallModule().stopRecording(null);
        // what the recorder's threads still post goes to this test, not to the next one's start
        AppStart.waitUntil("recorder stopped", () -> !manager.getCallModule().isRecording() && !saving());
    }

    /** The phone state broadcast for 'state' (TelephonyManager.EXTRA_STATE_*) with the number given. */
    public void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        AppStart.idle();
    }

    /** Answers a call, lets it run for 'millis' of microphone time and hangs up. */
    public void call(String number, long millis) {
        phone(TelephonyManager.EXTRA_STATE_RINGING, number);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        AppStart.waitUntil("recording", () -> RecorderManager.getInstance(app).isRecording());
        sleep(millis);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Waits for the recording to end and its save to finish; returns the rows in the database. */
    public List<Song> saved() {
        AppStart.waitUntil("saved", () -> !RecorderManager.getInstance(app).getCallModule().isRecording()
                && !RecorderManager.getInstance(app).isRecording() && !saving());
        for (int i = 0; i < 5; i++) {
            AppStart.idle();
            sleep(10);
        }
        return RecordDao.getActiveSongs(app);
    }

    /** RecorderManager names the thread that files a finished call. */
    private static boolean saving() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("recorder_complete_combination".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    public List<File> files() {
        List<File> found = new ArrayList<>();
        collect(recordDir, found);
        return found;
    }

    private static void collect(File dir, List<File> into) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, into);
            } else if (!f.getName().endsWith(".txt")) {
                into.add(f);
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
