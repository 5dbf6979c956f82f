package call.recorder.callrecorder.crop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: the device's media store and media scanner, which Robolectric lacks. The scanner
 * registers each file as an audio row and answers on a background thread, as Android 10+ does.
 */
public final class MediaStoreHost {

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED};

    private MediaStoreHost() {
    }

    public static void install() {
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
    }

    /** The media provider: audio rows kept in memory. */
    public static class Provider extends ContentProvider {
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.length];
            row[0] = (long) rows.size() + 1;
            for (int i = 1; i < COLUMNS.length; i++) {
                row[i] = values.get(COLUMNS[i]);
            }
            rows.add(row);
            return ContentUris.withAppendedId(uri, (Long) row[0]);
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            String last = uri.getLastPathSegment();
            for (Object[] row : rows) {
                // By id, or by path for a query with arguments.
                if (String.valueOf(row[0]).equals(last) || args != null && args.length > 0 && args[0].equals(row[1])) {
                    cursor.addRow(row);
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

    /** The media scanner. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String path : paths) {
                    File file = new File(path);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, path);
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Audio.Media.SIZE, file.length());
                    values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
                    values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
                    Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
                    if (callback != null) {
                        callback.onScanCompleted(path, uri);
                    }
                }
            }).start();
        }
    }
}
