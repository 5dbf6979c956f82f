package call.recorder.callrecorder.modules.main;

import static call.recorder.callrecorder.modules.main.Recordings.add;
import static call.recorder.callrecorder.modules.main.Recordings.insert;
import static call.recorder.callrecorder.modules.main.Recordings.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;

@RunWith(RobolectricTestRunner.class)
public class ContactHistoryActivityTest {

    /** The details screen's history row lists every recording of the same number, newest first,
     *  and going back returns result 10 to the details screen. */
    @Test
    public void listsRecordingsOfTheSameNumber() {
        Recordings.allowStorage();
        insert(add("Alice", "5551001", 1, 1000));
        insert(add("Bob", "5551002", 0, 2000));
        insert(add("Alice again", "5551001", 0, 3000));
        MainActivity main = AppStart.launch();
        AppStart.idle();
        Recordings.shows(Recordings.list(main, PageType.INBOX_PAGE), "Alice again", "Bob", "Alice");
        Recordings.tap(Recordings.list(main, PageType.INBOX_PAGE), "Alice");
        DetailsAudioFileActivity details = AppStart.follow(main, DetailsAudioFileActivity.class);

        details.findViewById(R.id.history_layout).performClick();
        ContactHistoryActivity history = AppStart.follow(details, ContactHistoryActivity.class);
        assertEquals(Arrays.asList("Alice again", "Alice"), titles(history.findViewById(R.id.list_view)));

        history.onBackPressed();
        assertEquals(10, shadowOf(history).getResultCode());
    }
}
