package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.milelia.call.core.CallInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingAFormatStoresItAndTheNextRecordingUsesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsNav.mountStorage();
        SettingsActivity settings = SettingsNav.openSettings();

        // reset folder: the recordings go to the default folder again
        settings.findViewById(R.id.reset_layout).performClick();
        SettingsNav.lastDialog(settings).findViewById(R.id.ok).performClick();
        assertEquals(StoragePaths.callRecorderDir, PreferenceStore.getValue(app, "save_audio_file_path", ""));

        settings.findViewById(R.id.format_layout).performClick();
        ListView formats = SettingsNav.lastDialog(settings).findViewById(R.id.md_list);
        formats.performItemClick(formats.getChildAt(1), 1, 1);
        TextView shown = SettingsNav.row(settings, R.id.format_layout, R.id.tv_des);
        assertEquals("WAV", shown.getText().toString());
        assertEquals(2, PreferenceStore.getValue(app, "pref_current_audio_file_format", 1));

        List<File> made = SettingsNav.recordInto(new File(StoragePaths.callRecorderDir));
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName(), made.get(0).getName().endsWith(".wav"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(made.get(0))) {
            assertEquals(4, in.read(head));
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));
    }

    /** The minimum length is kept in seconds, the key the recorder reads (RecorderManagerTest). */
    @Test
    public void invalidDurationDialogStoresTheChosenSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        settings.findViewById(R.id.invalid_file_layout).performClick();
        ListView durations = SettingsNav.lastDialog(settings).findViewById(R.id.duration_list);
        shadowOf(durations).populateItems();
        assertEquals("5 Seconds", ((TextView) durations.getChildAt(2).findViewById(R.id.title_tv)).getText().toString());
        durations.performItemClick(durations.getChildAt(2), 2, 2);
        SettingsNav.lastDialog(settings).findViewById(R.id.ok).performClick();
        AppStart.idle();
        assertEquals(5, PreferenceStore.getValue(app, "pref_invalid_record_duration", 0));
        assertEquals(app.getString(R.string.st_invalid_item_des_2, 5),
                SettingsNav.<TextView>row(settings, R.id.invalid_file_layout, R.id.tv_des).getText().toString());
    }

    @Test
    public void switchRowsStoreTheirChoiceAndTheSpeakerReachesTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        int[] rows = {R.id.shake_layout, R.id.musiclibrary_layout, R.id.speaker_layout, R.id.prem_call_result_layout};
        String[] keys = {"is_enable_shake", "is_add_music_library", "pref_open_speaker", "is_show_prem_call_result"};
        boolean[] before = {false, false, false, true};
        for (int i = 0; i < rows.length; i++) {
            SwitchCompat toggle = SettingsNav.row(settings, rows[i], R.id.setting_switch);
            assertEquals(keys[i], before[i], toggle.isChecked());
            toggle.performClick();
            assertEquals(keys[i], !before[i], PreferenceStore.getValue(app, keys[i], before[i]));
        }
        assertTrue(CallInfo.isSpeakerEnforced());
        SettingsNav.<SwitchCompat>row(settings, R.id.speaker_layout, R.id.setting_switch).performClick();
        assertFalse(CallInfo.isSpeakerEnforced());
    }

    @Test
    public void delayDialogKeepsZeroToFifteenSecondsAndCancelPutsTheOldValuesBack() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        // the row is hidden in this version; its dialog still works when opened
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.demonstration_layout).getVisibility());
        settings.findViewById(R.id.demonstration_layout).performClick();
        Dialog dialog = SettingsNav.lastDialog(settings);
        android.view.View outgoing = dialog.findViewById(R.id.outgoing_delay);
        for (int i = 0; i < 3; i++) {
            outgoing.findViewById(R.id.iv_delete_delay).performClick();
        }
        assertEquals("0s", ((TextView) outgoing.findViewById(R.id.tv_delay_time)).getText().toString());
        android.view.View incoming = dialog.findViewById(R.id.incoming_delay);
        for (int i = 0; i < 20; i++) {
            incoming.findViewById(R.id.iv_add_delay).performClick();
        }
        assertEquals("15s", ((TextView) incoming.findViewById(R.id.tv_delay_time)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(0, PreferenceStore.getValue(app, "pref_outgoing_delay_time", 1));
        assertEquals(15, PreferenceStore.getValue(app, "pref_incoming_delay_time", 1));

        settings.findViewById(R.id.demonstration_layout).performClick();
        dialog = SettingsNav.lastDialog(settings);
        dialog.findViewById(R.id.outgoing_delay).findViewById(R.id.iv_add_delay).performClick();
        assertEquals(1, PreferenceStore.getValue(app, "pref_outgoing_delay_time", 1));
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(0, PreferenceStore.getValue(app, "pref_outgoing_delay_time", 1));
    }

    @Test
    public void accessibilityAndSubscriptionRowsOpenTheSystemScreens() {
        MmkvPrefs.put("pref_crp_manage_subs_sku", "crp_1_year");
        SettingsActivity settings = SettingsNav.openSettings();
        settings.findViewById(R.id.tv_accessibility).performClick();
        ShadowActivity.IntentForResult accessibility = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.intent.getAction());
        assertEquals(1, accessibility.requestCode);

        settings.findViewById(R.id.manage_sub_layout).performClick();
        Intent manage = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=crp_1_year&package="
                + settings.getPackageName(), manage.getDataString());
    }

    @Test
    public void contactSourcesAskForContactsThenRecordOnlyTheChosenCallers() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = SettingsNav.openSettings();
        settings.findViewById(R.id.record_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        settings.onRequestPermissionsResult(101, request.requestedPermissions, granted);

        ListView sources = SettingsNav.lastDialog(settings).findViewById(R.id.md_list);
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        assertEquals("Only contacts", SettingsNav.<TextView>row(settings, R.id.record_layout, R.id.tv_des).getText().toString());
        assertTrue(CommonUtils.shouldRecordCall(app, "5550123", "Ann"));
        assertFalse(CommonUtils.shouldRecordCall(app, "5550199", ""));

        settings.findViewById(R.id.record_layout).performClick();
        sources = SettingsNav.lastDialog(settings).findViewById(R.id.md_list);
        sources.performItemClick(sources.getChildAt(2), 2, 2);
        assertEquals(2, PreferenceStore.getValue(app, "callnumber_source", 0));
        assertFalse(CommonUtils.shouldRecordCall(app, "5550123", "Ann"));
        assertTrue(CommonUtils.shouldRecordCall(app, "5550199", ""));
    }
}
