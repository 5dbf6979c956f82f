package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milelia.call.control.RecorderController;
import com.milelia.call.control.RecorderFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.migration.RecordDbHelper;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.song.SongDatabaseHelper;
import call.recorder.callrecorder.dao.song.SongQuery;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.PermissionHelper;

/** Test helper: recordings written as files and put in through the app's own RecordDao. */
public final class Recordings {

    private Recordings() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each test is a new process: the last one's singletons go. */
    public static void freshProcess() {
        BackendServer.shared();
        for (Class<?> single : new Class<?>[] {DatabaseManager.class, SongDatabaseHelper.class, RecordDbHelper.class,
                SongQuery.class, PlayerController.class, MessageDispatcher.class, RecorderManager.class,
                RecorderFacade.class, RecorderController.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Storage mounted and its permissions granted, as on a phone where the user allowed them. */
    public static void allowStorage() {
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StoragePaths keeps the first test's folders; the root is set to hold its Documents/.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.documentsDir.getParentFile().toPath());
        shadowOf(app()).grantPermissions(PermissionHelper.storagePermissions);
    }

    /** Taps OK on the dialog on top. */
    public static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** The user grants storage on the main screen (its request 102). */
    public static void grantStorage(MainActivity main) {
        shadowOf(app()).grantPermissions(PermissionHelper.storagePermissions);
        main.onRequestPermissionsResult(102, PermissionHelper.storagePermissions, new int[PermissionHelper.storagePermissions.length]);
        AppStart.idle();
    }

    /** A recording written as a small file in the save folder; the player knows it as 60 s. */
    public static Song add(String name, String number, int incoming, long dateAdded) {
        Song song = new Song();
        song.mUrl = new File(StoragePaths.getSavedAudioDir(app()), name.replace(' ', '_') + ".amr").getAbsolutePath();
        write(new File(song.mUrl));
        song.mDisplayName = name;
        song.mPhoneNumber = number;
        song.mContactName = name;
        song.mPhoneIsIncoming = incoming;
        song.mDateAdded = dateAdded;
        song.mSize = 6;
        song.RecordingDuration = 60000;
        return song;
    }

    public static Song insert(Song song) {
        if (!RecordDao.insertRecord(app(), song)) {
            fail("not inserted: " + song.mDisplayName);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.mUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return song;
    }

    public static void write(File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (lists load on worker threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            AppStart.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out: " + what);
    }

    /** The list of one tab of the main screen's recordings. */
    public static ListView list(MainActivity main, MergeListFragment.PageType page) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab instanceof MergeListFragment ? tab.getChildFragmentManager().getFragments()
                    : new ArrayList<Fragment>()) {
                if (f.getArguments().getSerializable(AudioFragment.KEY_CURRENT_PAGE) == page) {
                    return f.getView().findViewById(R.id.list_view);
                }
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Waits until the list shows these titles, in this order. */
    public static void shows(ListView list, String... expected) {
        try {
            waitUntil("list shows " + Arrays.asList(expected), () -> titles(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), titles(list));
        }
    }

    /** Taps the row as the user does (the list's item click). */
    public static void tap(ListView list, String title) {
        View row = row(list, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** One column of the row with this display name, or null. */
    public static String column(String column, String displayName) {
        try (Cursor c = DatabaseManager.getInstance(app()).query("Song", new String[] {column},
                "display_name=?", new String[] {displayName}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The titles a recordings list shows. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            titles.add(String.valueOf(title.getText()));
        }
        return titles;
    }

    /** The laid-out row of the list that shows the given title. */
    public static View row(ListView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(String.valueOf(text.getText()))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The phone's contacts (each row {name, number}), with the permission to read them. */
    public static void contacts(String[]... rows) {
        shadowOf(app()).grantPermissions(PermissionHelper.contactsPermissions);
        Phone provider = Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < rows.length; i++) {
            provider.db.execSQL("insert into phones values (?, ?, ?, null, null, ?)",
                    new Object[] {i + 1, rows[i][1], rows[i][0], rows[i][0]});
        }
    }

    /** The phone's media store, which the scanner fills (see {@link Phone#scanned}). */
    public static Phone media() {
        return Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
    }

    /** The phone's providers for the tests: contacts' phones and the media store's audio, in memory. */
    public static class Phone extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table phones (contact_id, data1, display_name, photo_thumb_uri, custom_ringtone, sort_key)");
            db.execSQL("create table audio (_id integer primary key, _data, _display_name, title, album, album_id,"
                    + " artist, duration, _size, date_added, date_modified, is_music)");
            return true;
        }

        /** A file the media scanner has seen, with the duration it read. */
        public void scanned(File file, int durationMs) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.DURATION, durationMs);
            insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
                return uri.getPath().startsWith("/data/phones") ? db.query("phones", projection, selection, args, null, null, order) : null;
            }
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id=" + uri.getLastPathSegment();
            }
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("audio", values, selection, args);
        }
    }
}
