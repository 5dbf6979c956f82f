package call.recorder.callrecorder.modules.main;

import static call.recorder.callrecorder.modules.main.Recordings.add;
import static call.recorder.callrecorder.modules.main.Recordings.insert;
import static call.recorder.callrecorder.modules.main.Recordings.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.external.views.FlowLayout;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;

    @Before
    public void setUp() {
        Recordings.allowStorage();
        insert(add("Alice", "5551001", 1, 1000));
        Song bob = add("Bob", "5551002", 0, 2000);
        bob.mAudioFileNote = "invoice talk";
        insert(bob);
        insert(add("Carol", "777", 0, 3000));
        MainActivity main = AppStart.launch();
        AppStart.idle();
        shadowOf(main).clickMenuItem(R.id.action_search);
        search = AppStart.follow(main, SearchActivity.class);
    }

    private EditText box() {
        return search.findViewById(R.id.search_src_text);
    }

    private ListView results() {
        return search.findViewById(R.id.list_view);
    }

    /** Typing searches as you type, by name, number and note. */
    @Test
    public void findsByNameNumberAndNote() {
        box().setText("Ali");
        AppStart.idle();
        assertEquals(Collections.singletonList("Alice"), titles(results()));
        box().setText("555100");
        AppStart.idle();
        assertEquals(Arrays.asList("Bob", "Alice"), titles(results()));
        box().setText("invoice");
        AppStart.idle();
        assertEquals(Collections.singletonList("Bob"), titles(results()));
        box().setText("nobody");
        AppStart.idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result_layout).getVisibility());
    }

    /** A search sent from the keyboard is kept as a chip; the chip searches again; clear removes them. */
    @Test
    public void historyChipsAndClear() {
        box().setText("Carol");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.finish();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppStart.idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_layout).getVisibility());
        FlowLayout chips = search.findViewById(R.id.history_flow_layout);
        assertEquals(1, chips.getChildCount());
        TextView chip = (TextView) chips.getChildAt(0);
        assertEquals("Carol", String.valueOf(chip.getText()));
        chip.performClick();
        AppStart.idle();
        assertEquals(Collections.singletonList("Carol"), titles(results()));

        box().setText("");
        search.findViewById(R.id.tv_clear_history).performClick();
        Recordings.ok();
        assertEquals(View.VISIBLE, search.findViewById(R.id.default_empty_layout).getVisibility());
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.history_layout).getVisibility());
    }

    /** A result plays inline from its row. */
    @Test
    public void resultPlaysInline() {
        box().setText("Carol");
        AppStart.idle();
        Recordings.row(results(), "Carol").findViewById(R.id.head_img).performClick();
        PlayerController player = PlayerController.getInstance(AppStart.app());
        AppStart.waitUntil("playing", player::isPlaying);
        assertEquals("Carol", player.getCurrentSong().mDisplayName);
    }
}
