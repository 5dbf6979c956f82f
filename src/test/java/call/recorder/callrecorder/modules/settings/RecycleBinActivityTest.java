package call.recorder.callrecorder.modules.settings;

import static call.recorder.callrecorder.modules.main.Recordings.add;
import static call.recorder.callrecorder.modules.main.Recordings.column;
import static call.recorder.callrecorder.modules.main.Recordings.insert;
import static call.recorder.callrecorder.modules.main.Recordings.titles;
import static org.junit.Assert.*;

import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;
import call.recorder.callrecorder.modules.main.Recordings;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinActivityTest {

    private MainActivity main;
    private Song bob;

    @Before
    public void setUp() {
        Recordings.allowStorage();
        insert(add("Alice", "5551001", 1, 1000));
        bob = insert(add("Bob", "5551002", 0, 2000));
        main = AppStart.launch();
        AppStart.idle();
        ListView inbox = Recordings.list(main, PageType.INBOX_PAGE);
        Recordings.shows(inbox, "Bob", "Alice");
        Recordings.row(inbox, "Bob").findViewById(R.id.iv_delete).performClick();
        Recordings.ok();
        Recordings.shows(inbox, "Alice");
    }

    private RecycleBinActivity openBin() {
        main.findViewById(R.id.rl_menu_recycle_bin).performClick();
        return AppStart.follow(main, RecycleBinActivity.class);
    }

    /** A deleted recording waits in the bin; restore puts it back in the list. */
    @Test
    public void restoreBringsRowBack() {
        RecycleBinActivity bin = openBin();
        ListView list = bin.findViewById(R.id.recyclebin_listview);
        assertEquals(Collections.singletonList("Bob"), titles(list));
        Recordings.row(list, "Bob").findViewById(R.id.iv_recovery).performClick();
        AppStart.idle();
        assertEquals(Collections.emptyList(), titles(list));
        assertEquals("0", column("is_recycle", "Bob"));
        Recordings.shows(Recordings.list(main, PageType.INBOX_PAGE), "Bob", "Alice");
    }

    /** Delete forever takes the file and the row; select all, then delete, empties the bin. */
    @Test
    public void deleteForeverRemovesFileAndRow() {
        Song carol = add("Carol", "5551003", 1, 3000);
        carol.mIsRecycle = 1;
        insert(carol);
        Song dan = add("Dan", "5551004", 1, 500);
        dan.mIsRecycle = 1;
        insert(dan);

        RecycleBinActivity bin = openBin();
        ListView list = bin.findViewById(R.id.recyclebin_listview);
        assertEquals(Arrays.asList("Carol", "Bob", "Dan"), titles(list));
        Recordings.row(list, "Carol").findViewById(R.id.iv_delete).performClick();
        Recordings.ok();
        assertEquals(Arrays.asList("Bob", "Dan"), titles(list));
        assertNull(column("_id", "Carol"));
        assertFalse(new File(carol.mUrl).exists());

        // Select all, then delete forever from the bar: the bin is empty and the files are gone.
        list.setItemChecked(0, true);
        bin.findViewById(R.id.action_view_select).performClick();
        assertEquals(2, list.getCheckedItemCount());
        bin.findViewById(R.id.action_view_delete).performClick();
        Recordings.ok();
        Recordings.ok();
        assertTrue(titles(list).isEmpty());
        assertNull(column("_id", "Bob"));
        assertFalse(new File(bob.mUrl).exists());
        assertFalse(new File(dan.mUrl).exists());
    }
}
