package call.recorder.callrecorder.modules.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.external.floatview.FloatWindowView;
import call.recorder.callrecorder.external.floatview.LocalRecordFloatView;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.network.MergeSupport;
import call.recorder.callrecorder.network.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class CallRecordServiceTest {

    @BeforeClass
    public static void backend() {
        BackendServer.shared();
    }

    @After
    public void tearDown() {
        PhoneHost.stopServices();
        ShadowSettings.setCanDrawOverlays(false);
    }

    private static Notification notification(Context context, int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The service the app starts records an answered call into a WAV file and a Song row. */
    @Test
    public void answeredCallIsSavedAsFileAndRow() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.format(2);
        ContactsHost.add("Alice", "5550100");
        phone.startService(CallRecordService.class);
        phone.call("5550100", 400);
        List<Song> songs = phone.saved();

        assertEquals(1, songs.size());
        Song song = songs.get(0);
        assertEquals("5550100", song.mPhoneNumber);
        assertEquals("Alice", song.mDisplayName);
        assertEquals(1, song.mPhoneIsIncoming);
        assertTrue(song.RecordingDuration > 0);
        File file = new File(song.mUrl);
        assertEquals(phone.files(), java.util.Collections.singletonList(file));
        assertTrue(file.getName(), file.getName().matches("1c\\d{14}n5550100_0\\.wav"));
        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(wav.length - 44, header.getInt(40));
        assertTrue(wav.length > 44 + 1000);
    }

    /** Dial-to-record while the service runs; record control during a call, whose tap stops the recording; new recording. */
    @Test
    public void notificationsFollowTheServiceAndTheCall() throws Exception {
        PhoneHost phone = new PhoneHost();
        CallRecordService service = phone.startService(CallRecordService.class);
        Notification dial = shadowOf(service).getLastForegroundNotification();
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Automatic call recording is on", shadowOf(dial).getContentText().toString());
        Intent open = shadowOf(dial.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("localRecord", open.getStringExtra("recordPlan"));

        phone.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550101");
        AppStart.waitUntil("recording", () -> RecorderManager.getInstance(phone.app).isRecording());
        PhoneHost.sleep(300);
        Notification control = notification(phone.app, 120);
        assertNotNull(control);
        control.contentIntent.send();
        AppStart.advance(600);
        List<Song> songs = phone.saved();
        assertEquals("the tap saved the recording while the call goes on", 1, songs.size());
        assertFalse(RecorderManager.getInstance(phone.app).getCallModule().isRecording());
        phone.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(notification(phone.app, 120));

        Song online = new Song();
        online.mRecorderChannel = 1;
        online.mUrl = "";
        online.RecordingUrl = "http://127.0.0.1:9/r.mp3";
        online.mLoadStatue = 3;
        online.StartTime = "2024-05-01 10:00:00";
        RecordDao.insertRecord(phone.app, online);
        DownloadManager.getInstance(phone.app).startDownload(false);
        AppStart.waitUntil("download notification", () -> notification(phone.app, 110) != null);
    }

    /** With automatic recording off, a shake during a call records it. */
    @Test
    public void shakeRecordsTheCallWhenAutoRecordIsOff() {
        PhoneHost phone = new PhoneHost();
        PreferenceStore.putValue(phone.app, "isRecordSound", false);
        PreferenceStore.putValue(phone.app, "is_enable_shake", true);
        SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        phone.startService(CallRecordService.class);

        phone.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550102");
        PhoneHost.sleep(300);
        AppStart.idle();
        assertFalse(RecorderManager.getInstance(phone.app).getCallModule().isRecording());
        for (float g : new float[] {0f, 0f, 30f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {g, g, g}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            PhoneHost.sleep(100);
        }
        AppStart.idle();
        assertEquals("Shake detected: this call is being recorded",
                shadowOf(notification(phone.app, 0)).getContentTitle().toString());
        AppStart.waitUntil("recording", () -> RecorderManager.getInstance(phone.app).isRecording());
        PhoneHost.sleep(300);
        phone.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        List<Song> songs = phone.saved();
        assertEquals(1, songs.size());
        assertEquals("5550102", songs.get(0).mPhoneNumber);
        assertNull(notification(phone.app, 0));
    }

    /** The record float window shows during a call, its tap routes a user without subscription to it, and it goes at the end. */
    @Test
    public void floatWindowShowsDuringCallAndRoutesItsTap() {
        PhoneHost phone = new PhoneHost();
        ShadowSettings.setCanDrawOverlays(true);
        phone.startService(CallRecordService.class);
        WindowManager windows = (WindowManager) phone.app.getSystemService(Context.WINDOW_SERVICE);

        phone.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550103");
        AppStart.waitUntil("float window", () -> floatView(windows, FloatWindowView.class) != null);
        tap(floatView(windows, FloatWindowView.class));
        Intent next = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_show_sub", false));

        phone.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(floatView(windows, FloatWindowView.class));
        phone.saved();
    }

    /** For a call-recording subscriber a ringing call shows the local-record float view, whose tap starts a recording. */
    @Test
    public void localRecordFloatViewShowsForSubscriberAndItsTapReachesTheService() throws Exception {
        PhoneHost phone = new PhoneHost();
        MergeSupport.subscribe("crp_1_week");
        try {
            assertEquals("mergeRecord", AppStart.launch().getIntent().getStringExtra("recordPlan"));
        } finally {
            MergeSupport.subscribe(null);
        }
        ShadowSettings.setCanDrawOverlays(true);
        phone.startService(CallRecordService.class);
        WindowManager windows = (WindowManager) phone.app.getSystemService(Context.WINDOW_SERVICE);

        phone.phone(TelephonyManager.EXTRA_STATE_RINGING, "5550104");
        View button = floatView(windows, LocalRecordFloatView.class);
        assertEquals("Stop recording", ((TextView) button.findViewById(R.id.tv_msg)).getText().toString());
        assertNull(notification(phone.app, 120));
        tap(button);
        assertNotNull(notification(phone.app, 120));
        AppStart.waitUntil("recording", () -> RecorderManager.getInstance(phone.app).isRecording());
        phone.phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, phone.saved().size());
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle();
    }

    private static View floatView(WindowManager windows, Class<? extends View> type) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (type.isInstance(view) && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }
}
