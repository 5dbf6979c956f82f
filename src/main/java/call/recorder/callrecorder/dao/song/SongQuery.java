/*
 * Looks up audio entries in the MediaStore, either by file path or by content URI, and turns a
 * cursor row into a Song. findSongByPath and findSongByUri both query through queryCursor, read
 * the first row with readSong, and close the cursor themselves. markInMusicLibrary copies the
 * stored "is_add_music_library" preference into the MediaStore is_music column for one song's _id.
 */
package call.recorder.callrecorder.dao.song;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.util.CommonUtils;

public class SongQuery {

    /**
     * Created lazily under the class lock in getInstance. It holds the application context, so it
     * outlives any Activity.
     */
    private static SongQuery instance = null;
    private Context context = null;

    private SongQuery(Context context) {
        this.context = context;
    }

    public static synchronized SongQuery getInstance(Context context) {
        if (instance == null) {
            instance = new SongQuery(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the resolver or the URI is null. Unlike the lookups below, it does not
     * catch provider exceptions, and the caller owns the cursor and must close it.
     */
    public Cursor queryCursor(Uri uri, String[] projection, String selection, String[] paramArray, String order) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null && uri != null) {
            cursor = resolver.query(uri, projection, selection, paramArray, order);
        }
        return cursor;
    }

    /**
     * Matches the file path in the DATA column exactly and reads only the first matching row.
     * Returns null when no row matches or the query throws.
     */
    public Song findSongByPath(String path) {
        Song song = null;
        try {
            String selection = MediaStore.Audio.Media.DATA + "=?";
            Cursor cursor = queryCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{path}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    song = readSong(cursor);
                    cursor.close();
                    return song;
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return song;
    }

    public Song findSongByUri(Uri uri) {
        Song song = null;
        if (uri == null) {
            return song;
        }
        try {
            Cursor cursor = queryCursor(uri, null, null, null, null);
            if (cursor != null) {
                // The inner finally closes the cursor both on return and when readSong throws,
                // before the outer catch prints the exception.
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        song = readSong(cursor);
                        return song;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return song;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first.
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
     * columns; the lookups above avoid this by querying with a null projection, which returns all
     * columns.
     */
    public Song readSong(Cursor cursor) {
        if (cursor == null) return null;
        Song song = new Song();
        song.mId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        song.mAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        song.mAlbumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        song.mArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        song.mUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        song.RecordingDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        song.mTrack = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        song.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        song.mDateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
        song.mDateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        return song;
    }

    public void markInMusicLibrary(Song song) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return;
        try {
            // The cast and unboxing work because passing a Boolean default makes
            // PreferenceStore.getValue return a Boolean. When the key is absent this reads false,
            // and is_music is set to 0.
            boolean isMusicLibrary = (Boolean) PreferenceStore.getValue(context, "is_add_music_library", false);
            ContentValues values = new ContentValues();
            values.put("is_music", isMusicLibrary ? 1 : 0);
            // Updates only the row whose _id equals song.mId, so mId 42 binds "42". Failures,
            // including the exception from a null song, are caught and printed.
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{String.valueOf(song.mId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
