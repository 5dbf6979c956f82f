package call.recorder.callrecorder.modules.main;

import static call.recorder.callrecorder.modules.main.Recordings.add;
import static call.recorder.callrecorder.modules.main.Recordings.column;
import static call.recorder.callrecorder.modules.main.Recordings.insert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.commons.playback.PlayerController;
import call.recorder.callrecorder.crop.EditAudioActivity;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.modules.google.GoogleLoginSettingActivity;
import call.recorder.callrecorder.modules.main.MergeListFragment.PageType;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailsAudioFileActivityTest {

    private MainActivity main;
    private DetailsAudioFileActivity details;

    @Before
    public void setUp() {
        Recordings.allowStorage();
        ContactsHost.install();
        shadowOf(AppStart.app()).grantPermissions(PermissionHelper.contactsPermissions);
        insert(add("Alice", "5551001", 1, 1000));
        insert(add("Bob", "5551002", 0, 2000));
        main = AppStart.launch();
        AppStart.idle();
        Recordings.shows(Recordings.list(main, PageType.INBOX_PAGE), "Bob", "Alice");
        Recordings.tap(Recordings.list(main, PageType.INBOX_PAGE), "Alice");
        details = AppStart.follow(main, DetailsAudioFileActivity.class);
    }

    private void click(int id) {
        details.findViewById(id).performClick();
    }

    private Intent started() {
        return shadowOf(details).getNextStartedActivity();
    }

    /** A note written on the details screen is stored, and shown there and on the list row. */
    @Test
    public void noteIsStored() {
        click(R.id.edit_notes_layout);
        ((EditText) details.findViewById(R.id.edit_rename)).setText("Call about the invoice");
        click(R.id.rename_ok);
        AppStart.idle();
        assertEquals("Call about the invoice", column("file_note", "Alice"));
        assertEquals("(Call about the invoice)", String.valueOf(
                ((TextView) details.findViewById(R.id.edit_notes_layout).findViewById(R.id.tv_des)).getText()));
        assertEquals("Call about the invoice", String.valueOf(((TextView) Recordings.row(
                Recordings.list(main, PageType.INBOX_PAGE), "Alice").findViewById(R.id.note_tv)).getText()));
    }

    /** Typing a number as the name stores that number; "don't record" adds it to the excluded list. */
    @Test
    public void editedNumberIsStoredAndExcluded() {
        click(R.id.iv_edit);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_number)).setText("5557777");
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        AppStart.idle();
        assertEquals("5557777", column("phone_number", "5557777"));
        assertEquals("5557777", String.valueOf(((TextView) details.findViewById(R.id.audio_file_name)).getText()));

        View dontRecord = details.findViewById(R.id.add_excluded_layout).findViewById(R.id.ban_recording_switch);
        dontRecord.performClick();
        assertEquals("5557777", RecordDao.getExcludedContacts(details).get(0).contactPhone);
        dontRecord.performClick();
        assertTrue(RecordDao.getExcludedContacts(details).isEmpty());
    }

    /** It plays as the screen opens, the button pauses and resumes; share, edit, save to contacts,
     *  backup (sign-in first) and delete each work. */
    @Test
    public void playShareEditSaveAndDelete() {
        PlayerController player = PlayerController.getInstance(details);
        AppStart.waitUntil("playing", player::isPlaying);
        assertEquals("Alice", player.getCurrentSong().mDisplayName);
        click(R.id.audio_play_btn);
        assertTrue(player.isPaused());
        click(R.id.audio_play_btn);
        AppStart.waitUntil("playing again", player::isPlaying);

        click(R.id.share_layout);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("Alice.amr"));

        click(R.id.crop_layout);
        assertEquals(EditAudioActivity.class.getName(), started().getComponent().getClassName());

        click(R.id.save_contacts);
        Intent contact = started();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("5551001", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        click(R.id.save_to_google_drive_layout);
        assertEquals(GoogleLoginSettingActivity.class.getName(), started().getComponent().getClassName());

        click(R.id.delete_layout);
        Recordings.ok();
        AppStart.idle();
        assertEquals("1", column("is_recycle", "Alice"));
        assertTrue(details.isFinishing());
        Recordings.shows(Recordings.list(main, PageType.INBOX_PAGE), "Bob");
    }

    /** Without contacts, renaming asks for them; the refusal reaches the screen, which tells it. */
    @Test
    public void renameAsksForContactsAndTellsTheRefusal() {
        shadowOf(AppStart.app()).denyPermissions(PermissionHelper.contactsPermissions);
        click(R.id.iv_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_grant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        details.onRequestPermissionsResult(101, request.requestedPermissions, denied);
        assertEquals(details.getString(R.string.request_permission_contacts_identify_dialog_refuse),
                ShadowToast.getTextOfLatestToast());
    }
}
