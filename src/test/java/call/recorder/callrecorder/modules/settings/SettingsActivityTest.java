package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingAFormatStoresItAndTheNextRecordingUsesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsNav.mountStorage();
        SettingsActivity settings = SettingsNav.openSettings();

        // reset folder: the recordings go to the default folder again
        settings.findViewById(R.id.reset_layout).performClick();
        SettingsNav.lastDialog().findViewById(R.id.ok).performClick();
        assertEquals(StoragePaths.callRecorderDir, PreferenceStore.getValue(app, "save_audio_file_path", ""));

        settings.findViewById(R.id.format_layout).performClick();
        ListView formats = SettingsNav.lastDialog().findViewById(R.id.md_list);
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
}
