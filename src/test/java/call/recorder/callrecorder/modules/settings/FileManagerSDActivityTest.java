package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class FileManagerSDActivityTest {

    @Test
    public void newFolderIsPickedAndTheNextRecordingGoesThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsNav.mountStorage();
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        SettingsActivity settings = SettingsNav.openSettings();

        settings.findViewById(R.id.storage_layout).performClick();
        FileManagerSDActivity picker = SettingsNav.follow(settings, FileManagerSDActivity.class);
        TextView path = picker.findViewById(R.id.audio_file_path);
        assertEquals(new File(StoragePaths.getRecorderDir()).getAbsolutePath(), path.getText().toString());

        picker.findViewById(R.id.newfile).performClick();
        Dialog name = SettingsNav.lastDialog(picker);
        ((EditText) name.findViewById(R.id.edit_number)).setText("Calls");
        name.findViewById(R.id.save).performClick();
        File calls = new File(StoragePaths.getRecorderDir(), "Calls");
        assertEquals(calls.getAbsolutePath(), path.getText().toString());
        assertTrue(calls.isDirectory());

        picker.findViewById(R.id.confirm_file).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(calls.getAbsolutePath(), PreferenceStore.getValue(app, "save_audio_file_path", ""));
        SettingsNav.back();
        assertEquals(calls.getAbsolutePath(),
                SettingsNav.<TextView>row(settings, R.id.storage_layout, R.id.tv_des).getText().toString());

        assertEquals(1, SettingsNav.recordInto(calls).size());
    }
}
