package call.recorder.callrecorder.modules.main;

import static call.recorder.callrecorder.modules.main.Recordings.add;
import static call.recorder.callrecorder.modules.main.Recordings.column;
import static call.recorder.callrecorder.modules.main.Recordings.insert;
import static call.recorder.callrecorder.AppStart.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.util.DurationFormatter;
import call.recorder.callrecorder.util.PermissionHelper;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;
import call.recorder.callrecorder.modules.settings.QualityFeedbackActivity;

@RunWith(RobolectricTestRunner.class)
public class MergeListFragmentTest {

    private static final String[] ALL = {"Dave", "Carol trimmed", "Bob", "Alice"};
    private MainActivity main;

    @Before
    public void setUp() {
        Recordings.allowStorage();
        insert(add("Alice", "5551001", 1, 1000));
        insert(add("Bob", "5551002", 0, 2000));
        Song carol = add("Carol trimmed", "5551003", 0, 3000);
        carol.mIsEdited = 1;
        insert(carol);
        Song dave = add("Dave", "5551004", 1, 4000);
        dave.mFavoriteStatus = 1;
        insert(dave);
        main = AppStart.launch();
        AppStart.idle();
    }

    private MergeListFragment merge() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MergeListFragment) {
                return (MergeListFragment) f;
            }
        }
        throw new AssertionError("no recordings tab");
    }

    private void show(PageType page, String... expected) {
        ((TabLayout) merge().getView().findViewById(R.id.tab_layout)).getTabAt(page.ordinal()).select();
        Recordings.shows(Recordings.list(main, page), expected);
    }

    /** Rows put in through RecordDao show, newest first, in the tabs they belong to. */
    @Test
    public void recordingsShowInTheirTabs() {
        show(PageType.INBOX_PAGE, ALL);
        show(PageType.INCALL_PAGE, "Dave", "Alice");
        show(PageType.OUTCALL_PAGE, "Carol trimmed", "Bob");
        show(PageType.FAVORITE_PAGE, "Dave");
        show(PageType.CROP_PAGE, "Carol trimmed");
    }

    private View row(PageType page, String title) {
        return Recordings.row(Recordings.list(main, page), title);
    }

    /** The favourite star moves the row to the favourite tab; the call button dials its number. */
    @Test
    public void favouriteAndCallBack() {
        shadowOf(AppStart.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        show(PageType.INBOX_PAGE, ALL);
        row(PageType.INBOX_PAGE, "Alice").findViewById(R.id.favorite).performClick();
        assertEquals("1", column("favorite_status", "Alice"));
        show(PageType.FAVORITE_PAGE, "Dave", "Alice");
        show(PageType.INBOX_PAGE, ALL);
        row(PageType.INBOX_PAGE, "Alice").findViewById(R.id.make_call_img).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551001", String.valueOf(call.getData()));
    }

    /** A row plays inline and shows the position; ±15 s and the bar seek. */
    @Test
    public void rowPlaysInlineAndSeeks() {
        show(PageType.INBOX_PAGE, ALL);
        View row = row(PageType.INBOX_PAGE, "Alice");
        row.findViewById(R.id.head_img).performClick();
        PlayerController player = PlayerController.getInstance(AppStart.app());
        waitUntil("playing", player::isPlaying);
        assertEquals("Alice", player.getCurrentSong().mDisplayName);
        AppStart.advance(5000);
        row = row(PageType.INBOX_PAGE, "Alice");
        assertEquals(DurationFormatter.formatDuration(5000), ((TextView) row.findViewById(R.id.tv_start_time)).getText());

        row.findViewById(R.id.iv_play_forward).performClick();
        AppStart.idle();
        assertEquals(20000, player.getCurrentPosition(), 100);
        row.findViewById(R.id.iv_play_back).performClick();
        AppStart.idle();
        assertEquals(5000, player.getCurrentPosition(), 100);
        SeekBar bar = row.findViewById(R.id.seek_bar_controls);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 150, true);
        AppStart.idle();
        assertEquals(30000, player.getCurrentPosition(), 100);
    }

    /** Rename suggests contacts as the user types; the picked one is stored. */
    @Test
    public void renamePicksContactSuggestion() {
        ContactsHost.install();
        ContactsHost.add("Erin Smith", "555 9999");
        ContactsHost.add("Frank", "5558888");
        shadowOf(AppStart.app()).grantPermissions(PermissionHelper.contactsPermissions);
        show(PageType.INBOX_PAGE, ALL);
        row(PageType.INBOX_PAGE, "Bob").findViewById(R.id.edit_name_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edit_number);
        field.setText("Eri");
        ListPopupWindow[] popup = new ListPopupWindow[1];
        waitUntil("suggestions", () -> (popup[0] = popup()) != null && popup[0].isShowing());
        assertEquals(1, popup[0].getListView().getCount());
        popup[0].performItemClick(0);
        assertEquals("Erin Smith", String.valueOf(field.getText()));
        dialog.findViewById(R.id.save).performClick();
        AppStart.idle();
        show(PageType.INBOX_PAGE, "Dave", "Carol trimmed", "Erin Smith", "Alice");
        assertEquals("5559999", column("phone_number", "Erin Smith"));
    }

    private ListPopupWindow popup() {
        for (Fragment f : merge().getChildFragmentManager().getFragments()) {
            Object popup = getField(getField(f, "mAudioListAdapter"), "contactPopup");
            if (popup != null) {
                return (ListPopupWindow) popup;
            }
        }
        return null;
    }

    /** Long-press selection shows the main screen's header; its buttons act on the selection. */
    @Test
    public void multiSelectThroughTheHeader() {
        show(PageType.INBOX_PAGE, ALL);
        ListView list = Recordings.list(main, PageType.INBOX_PAGE);
        int first = list.getHeaderViewsCount();
        list.setItemChecked(first + 2, true);
        list.setItemChecked(first + 3, true);
        AppStart.idle();
        assertEquals(View.VISIBLE, main.headerLayout.getVisibility());
        main.findViewById(R.id.iv_header_favorite).performClick();
        waitUntil("favourites stored", () -> "1".equals(column("favorite_status", "Bob"))
                && "1".equals(column("favorite_status", "Alice")) && main.headerLayout.getVisibility() == View.GONE);

        list.setItemChecked(first + 2, true);
        list.setItemChecked(first + 3, true);
        main.findViewById(R.id.iv_header_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        main.findViewById(R.id.ll_select_all).performClick();
        assertEquals(4, list.getCheckedItemCount());
        main.findViewById(R.id.iv_header_delete).performClick();
        Recordings.ok();
        show(PageType.INBOX_PAGE);
        assertEquals("1", column("is_recycle", "Dave"));
    }

    /** Without storage the inbox shows a banner that asks for it; granted, the recordings show. */
    @Test
    public void storageBannerAsksForStorage() {
        main.finish();
        AppStart.freshProcess();
        shadowOf(AppStart.app()).denyPermissions(PermissionHelper.storagePermissions);
        main = AppStart.launch();
        AppStart.idle();
        View banner = merge().getView().findViewById(R.id.ll_permission);
        assertEquals(View.VISIBLE, banner.getVisibility());
        merge().getView().findViewById(R.id.tv_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(Arrays.asList(PermissionHelper.storagePermissions), Arrays.asList(request.requestedPermissions));
        Recordings.grantStorage(main);
        assertEquals(View.GONE, banner.getVisibility());
        show(PageType.INBOX_PAGE, ALL);
    }

    private void playAliceToTheEnd(int count, int button) {
        MmkvPrefs.put("pref_play_audio_times", count);
        row(PageType.INBOX_PAGE, "Alice").findViewById(button).performClick();
        PlayerController player = PlayerController.getInstance(AppStart.app());
        waitUntil("playing", player::isPlaying);
        AppStart.advance(61000);
        assertEquals(count + 1, MmkvPrefs.get("pref_play_audio_times", 0));
    }

    private static boolean rateDialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.like_us_message) != null;
    }

    /** Played tracks are counted: the 1st opens the upgrade prompt, the 2nd asks for a rating, the
     *  10th opens the survey; a subscriber gets the rating at the 10th instead. */
    @Test
    public void endOfTrackPromptsFollowThePlayCount() {
        show(PageType.INBOX_PAGE, ALL);
        playAliceToTheEnd(0, R.id.head_img);
        assertFalse(rateDialogShows());
        assertEquals(RecordUpgradeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        playAliceToTheEnd(1, R.id.playing_img);
        assertTrue(rateDialogShows());
        ShadowDialog.getLatestDialog().dismiss();
        playAliceToTheEnd(9, R.id.playing_img);
        assertFalse(rateDialogShows());
        assertEquals(QualityFeedbackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PreferenceStore.putValue(main, "pref_subs_user", true);
        playAliceToTheEnd(9, R.id.playing_img);
        assertTrue(rateDialogShows());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
