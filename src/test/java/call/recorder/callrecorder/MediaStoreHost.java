package call.recorder.callrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in: the phone's media store (its audio table, in memory) and media scanner, which
 * Robolectric lacks. The scanner ({@link Scanner}, a shadow) registers each file and answers at once.
 */
public class MediaStoreHost extends ContentProvider {

    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** A file the media scanner has seen earlier, with the duration it read. */
    public static Uri scanned(File file, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        return AppStart.app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db.execSQL("create table audio (_id integer primary key, _data text, _display_name text, title text,"
                + " album text, album_id integer, artist text, duration integer, _size integer, date_added integer,"
                + " date_modified integer, is_music integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            return db.query("audio", projection, "_id = " + uri.getLastPathSegment(), null, null, null, null);
        }
        return db.query("audio", projection, selection, args, null, null, order);
    }

    /** Fills in what the scanner reads from the file itself. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        putIfAbsent(values, MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        putIfAbsent(values, MediaStore.MediaColumns.TITLE, file.getName().replaceAll("\\.[^.]*$", ""));
        putIfAbsent(values, MediaStore.MediaColumns.SIZE, file.length());
        putIfAbsent(values, MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        putIfAbsent(values, MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, String.valueOf(value));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("audio", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The media scanner: a file that exists gets its row in the media store, which the callback is given. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                Uri uri = new File(path).isFile() ? context.getContentResolver()
                        .insert(MediaStore.Audio.Media.getContentUriForPath(path), values) : null;
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }
}
