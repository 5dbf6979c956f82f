package call.recorder.callrecorder.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.main.DetailsAudioFileActivity;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.util.PermissionHelper;

import com.milelia.call.encoder.AMREncoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class EditAudioActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.freshProcess();
        AppStart.mountStorage();
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        MediaStoreHost.install();
    }

    /** A recording of the list, with its file: 8 kHz mono PCM of the given samples. */
    private Song addWavRecording(String name, int samples) throws IOException {
        File wav = recordingFile(".wav");
        byte[] pcm = tone(samples);
        FileOutputStream out = new FileOutputStream(wav);
        out.write(CheapSoundFile.wavHeader(8000, 1, pcm.length));
        out.write(pcm);
        out.close();
        return addRecording(name, wav);
    }

    private File recordingFile(String extension) {
        File file = new File(StoragePaths.getSavedAudioDir(app), "1c20240101101010n_0" + extension);
        file.getParentFile().mkdirs();
        return file;
    }

    private static byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(i / 10.0) * 8000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static Song addRecording(String name, File file) {
        Song song = new Song();
        song.mUrl = file.getPath();
        song.mDisplayName = name;
        song.mPhoneIsIncoming = 1;
        song.mSize = file.length();
        song.RecordingDuration = 10000;
        song.mDateAdded = System.currentTimeMillis() / 1000;
        assertTrue(RecordDao.insertRecord(RuntimeEnvironment.getApplication(), song));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return song;
    }

    /** Main screen → the first recording → its details → Edit. */
    static EditAudioActivity openEditor() {
        MainActivity main = AppStart.launch();
        AppStart.idle();
        ListView list = main.findViewById(R.id.list_view);
        int pos = list.getHeaderViewsCount();
        AppStart.waitUntil("the recording listed", () -> list.getChildCount() > pos);
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        DetailsAudioFileActivity details = AppStart.follow(main, DetailsAudioFileActivity.class);
        details.findViewById(R.id.crop_layout).performClick();
        return AppStart.follow(details, EditAudioActivity.class);
    }

    /** The editor of the first recording, once it has read the file. */
    static EditAudioActivity openEditorRead() {
        EditAudioActivity edit = openEditor();
        AppStart.waitUntil("file read", () -> edit.findViewById(R.id.endmarker).getContentDescription().toString().matches(".*\\d"));
        return edit;
    }

    static void drag(View marker, float dx) {
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 5, 0));
        AppStart.idle();
    }

    /** Clicks save, names the part in the save dialog and waits until the editor closes. */
    static void save(EditAudioActivity edit, String name) {
        edit.findViewById(R.id.ibv_edited_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_crop_save_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitUntil("saved", edit::isFinishing);
    }

    @Test
    public void wavOpensAndTheSelectionIsSavedAsAnEditedRecording() throws Exception {
        // 80 frames of 1024 samples at 8 kHz: 10.24 s.
        addWavRecording("Call_Alice", 81920);
        EditAudioActivity edit = openEditorRead();
        View start = edit.findViewById(R.id.startmarker);
        View end = edit.findViewById(R.id.endmarker);
        assertEquals("Start marker 0.00", start.getContentDescription());
        assertEquals("End marker 10.24", end.getContentDescription());

        // The waveform is 320 px wide: 4 px a frame. Keep frames 20 to 60.
        drag(start, 80);
        drag(end, -80);
        assertEquals("Start marker 2.56", start.getContentDescription());
        assertEquals("End marker 7.68", end.getContentDescription());
        save(edit, "Alice part");

        List<Song> edited = RecordDao.getEditedSongs(app);
        assertEquals(1, edited.size());
        Song cut = edited.get(0);
        assertEquals("Alice part", cut.mDisplayName);
        assertEquals(4, cut.mRecorderChannel);
        assertEquals(1, cut.mPhoneIsIncoming);
        File out = new File(cut.mUrl);
        assertEquals(new File(StoragePaths.getEditedSongDir(app)), out.getParentFile());
        assertTrue(out.getName(), out.getName().endsWith("_4.wav"));
        assertEquals(44 + 40 * 1024 * 2, out.length());
    }

    @Test
    public void amrFromTheAppsEncoderOpensAndTrimsInItsOwnFormat() throws Exception {
        // The device's AMR-NB encoder: 20 ms of PCM (160 samples) gives one 12.2 kbit/s frame.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(320, 32,
                (in, out) -> {
                    if (in.remaining() > 0) {
                        out.put((byte) 0x3C);
                        for (int i = 1; i < 32; i++) {
                            out.put(in.get(in.position() + i * 2));
                        }
                        in.position(in.limit());
                    }
                }));
        File amr = recordingFile(".amr");
        FileOutputStream out = new FileOutputStream(amr);
        AMREncoder encoder = new AMREncoder(out);
        encoder.init();
        byte[] pcm = tone(80000);
        byte[] encoded = new byte[320];
        for (int at = 0; at < pcm.length; at += 320) {
            out.write(encoded, 0, encoder.encode(Arrays.copyOfRange(pcm, at, at + 320), encoded));
        }
        out.write(encoded, 0, encoder.flush(encoded));
        encoder.release();
        out.close();
        assertEquals(6 + 500 * 32, amr.length());
        addRecording("Voi_memo", amr);

        EditAudioActivity edit = openEditorRead();
        assertEquals("End marker 10.00", edit.findViewById(R.id.endmarker).getContentDescription());
        // 0.64 px a frame: keep 2.5 s to 7.5 s, frames 125 to 375.
        drag(edit.findViewById(R.id.startmarker), 80);
        drag(edit.findViewById(R.id.endmarker), -80);
        save(edit, "Memo part");

        File cut = new File(RecordDao.getEditedSongs(app).get(0).mUrl);
        assertTrue(cut.getName(), cut.getName().endsWith("_4.amr"));
        byte[] bytes = Files.readAllBytes(cut.toPath());
        assertEquals(6 + 250 * 32, bytes.length);
        assertEquals("#!AMR\n", new String(bytes, 0, 6, "US-ASCII"));
        assertEquals(Arrays.toString(Arrays.copyOfRange(Files.readAllBytes(amr.toPath()), 6 + 125 * 32, 6 + 375 * 32)),
                Arrays.toString(Arrays.copyOfRange(bytes, 6, bytes.length)));
    }

    @Test
    public void unreadableFileEndsInTheErrorDialog() throws Exception {
        File bad = recordingFile(".wav");
        Files.write(bad.toPath(), "not a recording".getBytes("US-ASCII"));
        addRecording("Call_Bob", bad);

        EditAudioActivity edit = openEditor();
        AppStart.waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Failed", shadowOf(dialog).getTitle().toString());
        assertEquals("The recording could not be read.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertTrue(RecordDao.getEditedSongs(app).isEmpty());
    }

    @Test
    public void unchangedSelectionIsNotSavedAndAnEditAsksBeforeLeaving() throws Exception {
        addWavRecording("Call_Alice", 81920);
        EditAudioActivity edit = openEditorRead();
        View start = edit.findViewById(R.id.startmarker);

        Object loading = ShadowAlertDialog.getLatestDialog();
        edit.findViewById(R.id.ibv_edited_save).performClick();
        assertEquals("Move the markers to choose a part before saving.", ShadowToast.getTextOfLatestToast());
        assertEquals(loading, ShadowAlertDialog.getLatestDialog());

        drag(start, 80);
        edit.findViewById(R.id.ibv_edited_cancel).performClick();
        assertEquals("Start marker 0.00", start.getContentDescription());

        drag(edit.findViewById(R.id.endmarker), -80);
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Discard the selection?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(edit.isFinishing());
    }
}
