package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaRecorder;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milelia.call.core.CallInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class RecordStrategyActivityTest {

    @Test
    public void chosenStrategyIsStoredAndTheNextRecordingUsesItsSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsNav.mountStorage();
        SettingsActivity settings = SettingsNav.openSettings();
        settings.findViewById(R.id.reset_layout).performClick();
        SettingsNav.lastDialog(settings).findViewById(R.id.ok).performClick();
        settings.findViewById(R.id.format_layout).performClick();
        ListView formats = SettingsNav.lastDialog(settings).findViewById(R.id.md_list);
        formats.performItemClick(formats.getChildAt(1), 1, 1);

        settings.findViewById(R.id.strategy_layout).performClick();
        RecordStrategyActivity strategy = SettingsNav.follow(settings, RecordStrategyActivity.class);
        RadioButton defaultRadio = SettingsNav.row(strategy, R.id.record_default, R.id.rb_check);
        assertTrue(defaultRadio.isChecked());

        // MediaRecorder records AMR only: the format goes back to AMR
        SettingsNav.row(strategy, R.id.record_legacy, R.id.rb_check).performClick();
        assertEquals(3, PreferenceStore.getValue(app, "pref_current_record_strategy", -1));
        assertEquals(1, PreferenceStore.getValue(app, "pref_current_audio_file_format", 1));

        RadioButton mic = SettingsNav.row(strategy, R.id.record_mic, R.id.rb_check);
        mic.performClick();
        assertTrue(mic.isChecked());
        assertEquals(false, SettingsNav.<RadioButton>row(strategy, R.id.record_legacy, R.id.rb_check).isChecked());
        assertEquals(1, PreferenceStore.getValue(app, "pref_current_record_strategy", -1));

        SettingsNav.back();
        assertEquals("AMR", SettingsNav.<TextView>row(settings, R.id.format_layout, R.id.tv_des).getText().toString());
        List<File> made = SettingsNav.recordInto(new File(StoragePaths.callRecorderDir));
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName(), made.get(0).getName().endsWith(".amr"));
        assertEquals(MediaRecorder.AudioSource.MIC, CallInfo.getActiveSource());
    }
}
