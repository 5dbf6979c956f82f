package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.PermissionHelper;

/** Test helper: recordings written as files and put in through the app's own RecordDao. */
public final class Recordings {

    private Recordings() {
    }

    /** Storage mounted and its permissions granted, as on a phone where the user allowed them. */
    public static void allowStorage() {
        AppStart.freshProcess();
        AppStart.mountStorage();
        shadowOf(AppStart.app()).grantPermissions(PermissionHelper.storagePermissions);
    }

    /** Taps OK on the dialog on top. */
    public static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** The user grants storage on the main screen (its request 102). */
    public static void grantStorage(MainActivity main) {
        shadowOf(AppStart.app()).grantPermissions(PermissionHelper.storagePermissions);
        main.onRequestPermissionsResult(102, PermissionHelper.storagePermissions, new int[PermissionHelper.storagePermissions.length]);
        AppStart.idle();
    }

    /** A recording written as a small file in the save folder; the player knows it as 60 s. */
    public static Song add(String name, String number, int incoming, long dateAdded) {
        Song song = new Song();
        song.mUrl = new File(StoragePaths.getSavedAudioDir(AppStart.app()), name.replace(' ', '_') + ".amr").getAbsolutePath();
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
        if (!RecordDao.insertRecord(AppStart.app(), song)) {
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
            AppStart.waitUntil("list shows " + Arrays.asList(expected), () -> titles(list).equals(Arrays.asList(expected)));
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
        try (Cursor c = DatabaseManager.getInstance(AppStart.app()).query("Song", new String[] {column},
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
}
