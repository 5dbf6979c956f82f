package call.recorder.callrecorder.modules.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.milelia.call.control.RecorderFacade;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;

/**
 * Test helper: plays the phone around the app. A paced microphone, the phone state broadcasts, the
 * media scanner with its MediaStore rows and a phone book with the contacts a test adds. It also
 * clears the app's process-wide singletons and the event bus, which outlive Robolectric's per-test
 * application (as a new process would start).
 */
public final class PhoneHost {

    public static final String[] SINGLETONS = {
            "com.milelia.call.control.RecorderFacade", "com.milelia.call.control.RecorderController",
            "call.recorder.callrecorder.commons.audio.format.RecorderManager",
            "call.recorder.callrecorder.dao.song.DatabaseManager",
            "call.recorder.callrecorder.dao.song.SongDatabaseHelper",
            "call.recorder.callrecorder.dao.song.SongQuery",
            "call.recorder.callrecorder.external.floatview.AdManager",
            "call.recorder.callrecorder.external.floatview.FloatWindowManager",
            "call.recorder.callrecorder.commons.playback.PlayerController",
            "call.recorder.callrecorder.network.download.DownloadManager",
            "call.recorder.callrecorder.network.merge.OnlineAudioMerger", "org.greenrobot.eventbus.EventBus"};

    public static final Map<String, String> contacts = new HashMap<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();
    public final File recordDir;

    /** A fresh app as the Application sets it up, recording into its own folder, without delays. */
    public PhoneHost() {
        Object facade = ReflectionHelpers.getStaticField(RecorderFacade.class, "instance");
        if (facade != null) {
            try {
                app.unregisterReceiver(ReflectionHelpers.getField(facade, "phoneStateReceiver"));
            } catch (IllegalArgumentException registeredInAnEarlierTest) {
            }
        }
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name).getDeclaredField(name.endsWith("EventBus") ? "defaultInstance" : "instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        contacts.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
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
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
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
        RecorderManager.getInstance(RuntimeEnvironment.getApplication()).getCallModule().stopRecording(null);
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
        waitFor(() -> RecorderManager.getInstance(app).isRecording(), 5000);
        sleep(millis);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Waits for the recording to end and its save to finish; returns the rows in the database. */
    public List<Song> saved() {
        waitFor(() -> !RecorderManager.getInstance(app).getCallModule().isRecording()
                && !RecorderManager.getInstance(app).isRecording() && !saving(), 10000);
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

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppStart.idle();
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The media scanner: puts the file into MediaStore and calls back with its row, as Android does. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                File file = new File(path);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, path);
                values.put(MediaStore.Audio.Media.TITLE, file.getName().replaceAll("\\.[^.]*$", ""));
                values.put(MediaStore.Audio.Media.SIZE, file.length());
                values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
                Uri uri = file.isFile() ? context.getContentResolver()
                        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) : null;
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    /** MediaStore's audio table, as far as the scanner fills it. */
    public static class MediaStoreProvider extends ContentProvider {
        private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED};
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            values.put(MediaStore.Audio.Media._ID, rows.size());
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (ContentValues row : rows) {
                String data = row.getAsString(MediaStore.Audio.Media.DATA);
                boolean byId = uri.getLastPathSegment().matches("\\d+");
                if (byId ? row.getAsLong(MediaStore.Audio.Media._ID) == ContentUris.parseId(uri)
                        : args == null || java.util.Arrays.asList(args).contains(data)) {
                    Object[] values = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        values[i] = row.get(COLUMNS[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The phone book: PhoneLookup finds the contacts that a test put into {@link #contacts}. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            String name = contacts.get(uri.getLastPathSegment());
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString()) && name != null) {
                cursor.addRow(new Object[] {name});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
