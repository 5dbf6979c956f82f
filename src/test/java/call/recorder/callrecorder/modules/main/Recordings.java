package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.greenrobot.eventbus.EventBus;

import com.milelia.call.control.RecorderController;
import com.milelia.call.control.RecorderFacade;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.commons.playback.MessageDispatcher;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.SongDatabaseHelper;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.PermissionHelper;

/** Test helper: recordings written as files and put in through the app's own RecordDao. */
public final class Recordings {

    private Recordings() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each test is a new process: the singletons of the last one (database, player, bus) go. */
    public static void freshProcess() {
        BackendServer.shared();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SongDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayerController.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(RecorderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RecorderFacade.class, "instance", null);
        ReflectionHelpers.setStaticField(RecorderController.class, "instance", null);
    }

    /** Storage mounted and its permissions granted, as on a phone where the user allowed them. */
    public static void allowStorage() {
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StoragePaths keeps the folders of the first test's storage, and Robolectric puts Documents/
        // outside its storage root: the root is set to hold that Documents/, as on a phone.
        ShadowEnvironment.setExternalStorageDirectory(StoragePaths.documentsDir.getParentFile().toPath());
        shadowOf(app()).grantPermissions(PermissionHelper.storagePermissions);
    }

    /** Writes a small file in the save folder and inserts its row; the player knows it as 60 s. */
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

    /** Runs the main looper until the condition holds (lists load on a worker thread). */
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
            if (tab instanceof MergeListFragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f.getArguments().getSerializable(AudioFragment.KEY_CURRENT_PAGE) == page) {
                        return f.getView().findViewById(R.id.list_view);
                    }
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

    /** The titles of a recordings list, as its rows show them (header rows skipped). */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null) {
                titles.add(String.valueOf(title.getText()));
            }
        }
        return titles;
    }

    /** The laid-out row of the list that shows the given title. */
    public static View row(ListView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.title);
            if (text != null && title.equals(String.valueOf(text.getText()))) {
                return child;
            }
        }
        fail("no row " + title + " in " + titles(list));
        return null;
    }

    /** The phone's contacts: each row is {name, number}; answers the Phone table as the provider does. */
    public static void contacts(String[]... rows) {
        shadowOf(app()).grantPermissions(PermissionHelper.contactsPermissions);
        Contacts provider = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < rows.length; i++) {
            provider.db.execSQL("insert into phones values (?, ?, ?, null, null, ?)",
                    new Object[] {i + 1, rows[i][1], rows[i][0], rows[i][0]});
        }
    }

    /** The phone's media store (audio table), as its scanner fills it; returns the provider. */
    public static Media media() {
        return Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A stand-in of the media provider for the tests: the audio table in memory. */
    public static class Media extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table audio (_id integer primary key, _data, _display_name, title, album, album_id,"
                    + " artist, duration, _size, date_added, date_modified, is_music)");
            return true;
        }

        /** A file the scanner has seen, with its length as the duration it read. */
        public void scanned(File file, int durationMs) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.DURATION, durationMs);
            insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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

    /** A stand-in of the contacts provider for the tests: the Phone table in memory. */
    public static class Contacts extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table phones (contact_id, data1, display_name, photo_thumb_uri, custom_ringtone, sort_key)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                return null;
            }
            return db.query("phones", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
