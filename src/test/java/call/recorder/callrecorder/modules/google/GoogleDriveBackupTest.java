package call.recorder.callrecorder.modules.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.commons.google.GoogleSignInManager;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.main.DetailsAudioFileActivity;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MergeListFragment;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class GoogleDriveBackupTest {

    @Rule
    public TemporaryFolder driveDir = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.freshProcess();
        DatabaseManager.getInstance(app);
        System.setProperty("acr.drive.dir", driveDir.getRoot().getPath());
        AppStart.mountStorage();
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        shadowOf(app).grantPermissions(PermissionHelper.contactsPermissions);
        MediaStoreHost.install();
        setWifi(true);
        // The phone's Documents folder, where the app keeps recordings and restored files (its
        // paths are fixed when the app's classes load).
        File downloads = new File(StoragePaths.driveDownloadDir);
        downloads.mkdirs();
        for (File old : downloads.listFiles()) {
            old.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Drive work still queued ends in this test's app, not in the next one.
        GoogleSignInManager signIn = ReflectionHelpers.getStaticField(GoogleSignInManager.class, "instance");
        if (signIn != null && signIn.getDriveService() != null) {
            ExecutorService executor = ReflectionHelpers.getField(signIn.getDriveService(), "executor");
            for (int i = 0; i < 3; i++) {
                executor.submit(() -> null).get();
                AppStart.idle();
            }
        }
        System.clearProperty("acr.drive.dir");
        AppStart.freshProcess();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The app from its launcher, after its deferred start-up work has run. */
    private static MainActivity launch() {
        MainActivity main = AppStart.launch();
        AppStart.advance(1000);
        return main;
    }

    /** Me tab → Google Drive backup. */
    private static GoogleLoginSettingActivity openCloudSettings(MainActivity main) {
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        return AppStart.open(main, me.findViewById(R.id.item_google_cloud), GoogleLoginSettingActivity.class);
    }

    /** Taps the account row; the sign-in screen answers; its result comes back to the settings screen. */
    private static void signIn(GoogleLoginSettingActivity settings) {
        settings.findViewById(R.id.item_login_layout).performClick();
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        SignInHubActivity hub = AppStart.follow(settings, SignInHubActivity.class);
        assertTrue(hub.isFinishing());
        shadowOf(settings).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppStart.idle();
    }

    /** A recording of the list: its file (named as the recorder names it) and its row. */
    private Song addRecording(long mediaId, String fileName, int favorite) throws IOException {
        return addRecording(mediaId, fileName, favorite, 0);
    }

    private Song addRecording(long mediaId, String fileName, int favorite, int cloudStatus) throws IOException {
        File file = new File(StoragePaths.getSavedAudioDir(app), fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("#!AMR\n" + fileName).getBytes("US-ASCII"));
        Song song = new Song();
        song.mId = mediaId;
        song.mUrl = file.getPath();
        song.mPhoneNumber = fileName.substring(fileName.indexOf('n') + 1, fileName.indexOf('_'));
        song.mDisplayName = song.mPhoneNumber;
        song.mFavoriteStatus = favorite;
        song.mSaveToCloudStatus = cloudStatus;
        song.mSize = file.length();
        song.mDateAdded = System.currentTimeMillis() / 1000 - mediaId;
        assertTrue(RecordDao.insertRecord(app, song));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return song;
    }

    /** The app's service, started as the app asks Android to start it. */
    private void startService() {
        Intent intent = AppStart.started(CallRecordService.class);
        assertNotNull("CallRecordService was not started", intent);
        Robolectric.buildService(CallRecordService.class, intent).create().startCommand(0, 1);
    }

    /** Recordings tab → the recording's row → its details. */
    private static DetailsAudioFileActivity openDetails(MainActivity main, String name) {
        MainTabs.open(main, 0, MergeListFragment.class);
        ListView list = main.findViewById(R.id.list_view);
        for (int pos = 0; pos < list.getCount(); pos++) {
            Object item = list.getItemAtPosition(pos);
            if (item instanceof Song && name.equals(((Song) item).mDisplayName)) {
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
                return AppStart.follow(main, DetailsAudioFileActivity.class);
            }
        }
        throw new AssertionError("No row " + name);
    }

    private int cloudStatus(long mediaId) {
        Song song = RecordDao.getSongById(app, mediaId);
        return song == null ? -1 : song.mSaveToCloudStatus;
    }

    private static void flip(GoogleLoginSettingActivity settings, int row) {
        settings.findViewById(row).findViewById(R.id.item_login_switch).performClick();
    }

    /** The files in Call Recorder/<day>/ on Drive, by name, with their bytes. */
    private static Map<String, String> driveFolder(String day) throws IOException {
        Drive drive = new Drive.Builder(null, null, null).build();
        String folder = "mimeType = 'application/vnd.google-apps.folder' and trashed = false";
        Map<String, String> files = new TreeMap<>();
        for (com.google.api.services.drive.model.File root : drive.files().list()
                .setQ(folder + " and name = 'Call Recorder'").execute().getFiles()) {
            for (com.google.api.services.drive.model.File sub : drive.files().list()
                    .setQ(folder + " and name = '" + day + "' and '" + root.getId() + "' in parents").execute().getFiles()) {
                for (com.google.api.services.drive.model.File f : drive.files().list()
                        .setQ("'" + sub.getId() + "' in parents").execute().getFiles()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    drive.files().get(f.getId()).executeMediaAndDownloadTo(bytes);
                    files.put(f.getName(), bytes.toString("US-ASCII"));
                }
            }
        }
        return files;
    }

    /** A backup made earlier, as the app names it: Call Recorder/<day>/<name>. */
    private static void putOnDrive(String day, String name) throws IOException {
        Drive drive = new Drive.Builder(null, null, null).build();
        String root = folder(drive, "Call Recorder", null);
        String sub = folder(drive, day, root);
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        meta.setName(name);
        meta.setParents(Collections.singletonList(sub));
        File bytes = File.createTempFile("backup", ".amr");
        Files.write(bytes.toPath(), ("#!AMR\n" + name).getBytes("US-ASCII"));
        drive.files().create(meta, new FileContent("audio/amr", bytes)).execute();
    }

    private static String folder(Drive drive, String name, String parent) throws IOException {
        String q = "mimeType = 'application/vnd.google-apps.folder' and name = '" + name + "'"
                + (parent == null ? "" : " and '" + parent + "' in parents");
        List<com.google.api.services.drive.model.File> found = drive.files().list().setQ(q).execute().getFiles();
        if (!found.isEmpty()) {
            return found.get(0).getId();
        }
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        meta.setName(name);
        meta.setMimeType("application/vnd.google-apps.folder");
        if (parent != null) {
            meta.setParents(Collections.singletonList(parent));
        }
        return drive.files().create(meta).execute().getId();
    }

    private Set<String> recordingNames() {
        Set<String> names = new TreeSet<>();
        for (Song song : RecordDao.getActiveSongs(app)) {
            names.add(song.mDisplayName);
        }
        return names;
    }

    private static String text(GoogleLoginSettingActivity settings, int id) {
        return ((TextView) settings.findViewById(R.id.item_login_layout).findViewById(id)).getText().toString();
    }

    @Test
    public void signInFromTheMeTabShowsTheAccountAndSignOutForgetsIt() throws Exception {
        GoogleLoginSettingActivity settings = openCloudSettings(launch());
        assertEquals("Sign in to Google Drive", text(settings, R.id.item_login_key));

        signIn(settings);
        assertEquals("Signed in to Google Drive", text(settings, R.id.item_login_key));
        assertEquals("user@example.com", text(settings, R.id.item_login_value));
        assertEquals("google_drive_login_successfully_action",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        settings.findViewById(R.id.item_login_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals("Sign in to Google Drive", text(settings, R.id.item_login_key));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void backingUpOneRecordingFromItsDetailsPutsItInTheDatedFolder() throws Exception {
        addRecording(101, "1c20240101101010n5550100_0.amr", 0);
        addRecording(102, "0c20240101111111n5550101_0.amr", 0);
        MainActivity main = launch();
        startService();
        GoogleLoginSettingActivity settings = openCloudSettings(main);
        flip(settings, R.id.item_auto_save_layout);
        signIn(settings);

        openDetails(main, "5550100").findViewById(R.id.save_to_google_drive_layout).performClick();
        AppStart.waitUntil("backed up", () -> cloudStatus(101) == 1);
        assertEquals(Collections.singletonMap("20240101101010.amr", "#!AMR\n1c20240101101010n5550100_0.amr"),
                driveFolder("2024-01-01"));
        assertEquals(0, cloudStatus(102));
    }

    @Test
    public void signingInBacksUpEveryRecordingAndDeleteAfterBackupTakesThemOffThePhone() throws Exception {
        addRecording(601, "1c20240106080000n5550600_0.amr", 0);
        addRecording(602, "1c20240106090000n5550601_0.amr", 0);
        addRecording(603, "0c20240106100000n5550602_0.amr", 0);
        MainActivity main = launch();
        startService();
        GoogleLoginSettingActivity settings = openCloudSettings(main);
        flip(settings, R.id.item_auto_delete_layout);
        signIn(settings);

        AppStart.waitUntil("backed up and deleted", () -> RecordDao.getActiveSongs(app).isEmpty());
        assertEquals(new TreeSet<>(Arrays.asList("20240106080000.amr", "20240106090000.amr", "20240106100000.amr")),
                driveFolder("2024-01-06").keySet());
    }

    @Test
    public void backingUpAllSkipsSavedOnesAndKeepsToFavouritesWhenAsked() throws Exception {
        addRecording(201, "1c20240103080000n5550200_0.amr", 1, 1);
        addRecording(202, "1c20240103090000n5550201_0.amr", 1);
        addRecording(203, "0c20240103100000n5550202_0.amr", 0);
        MainActivity main = launch();
        startService();
        GoogleLoginSettingActivity settings = openCloudSettings(main);
        flip(settings, R.id.item_auto_save_layout);
        flip(settings, R.id.item_favorite_only_layout);
        signIn(settings);

        // Turning auto backup on backs up everything not yet saved: here the favourite only.
        flip(settings, R.id.item_auto_save_layout);
        AppStart.waitUntil("favourite backed up", () -> cloudStatus(202) == 1);
        assertEquals(Collections.singleton("20240103090000.amr"), driveFolder("2024-01-03").keySet());
        assertEquals(0, cloudStatus(203));

        flip(settings, R.id.item_favorite_only_layout);
        flip(settings, R.id.item_auto_save_layout);
        flip(settings, R.id.item_auto_save_layout);
        AppStart.waitUntil("backed up", () -> cloudStatus(203) == 1);
        assertEquals(new TreeSet<>(Arrays.asList("20240103090000.amr", "20240103100000.amr")),
                driveFolder("2024-01-03").keySet());
    }

    @Test
    public void restoreOnAnEmptyPhoneBringsBackTheRecordingsOnce() throws Exception {
        putOnDrive("2024-01-01", "20240101101010.amr");
        putOnDrive("2024-01-02", "20240102111111.amr");
        MainActivity main = launch();
        startService();
        GoogleLoginSettingActivity settings = openCloudSettings(main);
        signIn(settings);

        settings.findViewById(R.id.item_login_restore).performClick();
        assertEquals("Restoring your recordings from Google Drive", ShadowToast.getTextOfLatestToast());
        AppStart.waitUntil("restored", () -> recordingNames().size() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("20240101101010.amr", "20240102111111.amr")), recordingNames());
        for (Song song : RecordDao.getActiveSongs(app)) {
            assertEquals(1, song.mSaveToCloudStatus);
            assertEquals(StoragePaths.driveDownloadDir + song.mDisplayName, song.mUrl);
            assertEquals("#!AMR\n" + song.mDisplayName, new String(Files.readAllBytes(new File(song.mUrl).toPath()), "US-ASCII"));
        }

        // A later restore brings only what is new on Drive.
        putOnDrive("2024-01-02", "20240102121212.amr");
        settings.findViewById(R.id.item_login_restore).performClick();
        AppStart.waitUntil("restored", () -> recordingNames().size() == 3);
        assertEquals(new TreeSet<>(Arrays.asList("20240101101010.amr", "20240102111111.amr", "20240102121212.amr")),
                recordingNames());
    }

    @Test
    public void restoreOnAnEmptyDriveEndsSoALaterRestoreStillRuns() throws Exception {
        MainActivity main = launch();
        startService();
        GoogleLoginSettingActivity settings = openCloudSettings(main);
        signIn(settings);

        // Nothing on Drive yet: the restore finds nothing and ends.
        settings.findViewById(R.id.item_login_restore).performClick();
        AppStart.waitUntil("restore ended", () -> !MmkvPrefs.get("google_drive_is_downloading", false));
        assertTrue(recordingNames().isEmpty());

        putOnDrive("2024-01-07", "20240107080000.amr");
        settings.findViewById(R.id.item_login_restore).performClick();
        AppStart.waitUntil("restored", () -> recordingNames().contains("20240107080000.amr"));
    }

    @Test
    public void restoreDoesNotFetchBackupsOfRecordingsStillOnThePhone() throws Exception {
        addRecording(401, "1c20240104080000n5550400_0.amr", 0);
        MainActivity main = launch();
        startService();
        GoogleLoginSettingActivity settings = openCloudSettings(main);
        signIn(settings);
        AppStart.waitUntil("backed up", () -> cloudStatus(401) == 1);
        putOnDrive("2024-01-04", "20240104090000.amr");

        settings.findViewById(R.id.item_login_restore).performClick();
        AppStart.waitUntil("restored", () -> recordingNames().contains("20240104090000.amr"));
        assertEquals(new TreeSet<>(Arrays.asList("20240104090000.amr", "5550400")), recordingNames());
        assertEquals(Collections.singletonList("20240104090000.amr"), Arrays.asList(new File(StoragePaths.driveDownloadDir).list()));
    }

    @Test
    public void backupIsRefusedSignedOutAndOnMobileDataWithWifiOnly() throws Exception {
        addRecording(501, "1c20240105080000n5550500_0.amr", 0);
        MainActivity main = launch();
        startService();

        // Signed out, the backup button leads to the cloud settings instead.
        DetailsAudioFileActivity details = openDetails(main, "5550500");
        details.findViewById(R.id.save_to_google_drive_layout).performClick();
        GoogleLoginSettingActivity settings = AppStart.follow(details, GoogleLoginSettingActivity.class);
        flip(settings, R.id.item_auto_save_layout);
        signIn(settings);

        setWifi(false);
        int sent = shadowOf(app).getBroadcastIntents().size();
        openDetails(main, "5550500").findViewById(R.id.save_to_google_drive_layout).performClick();
        AppStart.idle();
        for (Intent intent : shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size())) {
            assertFalse(intent.getAction(), "saving_to_cloud_action".equals(intent.getAction()));
        }
        assertTrue(driveFolder("2024-01-05").isEmpty());
    }
}
