package com.calldorado.android.ui.wic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.SdkHost;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.CallerIdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import common.WicHandler;

@RunWith(RobolectricTestRunner.class)
public class WICLayoutATest {

    private static final String ANNA = "+4512345678";
    private static final String STRANGER = "+4587654321";

    private Application app;

    @Before
    public void setUp() {
        app = SdkHost.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsHost.add("Anna Berg", ANNA);
        Calldorado.initialize(app, null);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private WICLayoutA ring(String number) {
        SdkHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        return WicHandler.getInstance(app).getWic();
    }

    private void hangUp() {
        SdkHost.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    // Checked before the looper runs: with a known name the window's first layout reaches a
    // reflection block whose lookup table is hidden (empty), and that throws.
    @Test
    public void incomingCallShowsTheCallerWindowWithTheContactsNameUntilTheCallEnds() {
        WICLayoutA wic = ring(ANNA);
        assertTrue(WicHandler.getInstance(app).isShowing());
        assertTrue(windows().contains(wic));
        assertTrue(SdkHost.texts(wic).contains("Anna Berg"));

        hangUp();
        assertFalse(WicHandler.getInstance(app).isShowing());
        assertFalse(windows().contains(wic));
        Intent aftercall = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), aftercall.getComponent().getClassName());
        assertEquals(ANNA, aftercall.getStringExtra(CallerIdActivity.EXTRA_PHONE_NUMBER));
        assertEquals("Anna Berg", aftercall.getStringExtra(CallerIdActivity.EXTRA_CONTACT_NAME));

        wic = ring(STRANGER);
        assertTrue(SdkHost.texts(wic).contains("Unknown caller"));
        hangUp();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void callFromAContactWithoutANameShowsTheDefaultCallerName() {
        ContactsHost.add(null, "+4511112222");
        WICLayoutA wic = ring("+4511112222");
        assertTrue(WicHandler.getInstance(app).isShowing());
        assertTrue(windows().contains(wic));
        assertTrue(SdkHost.texts(wic).contains("Unknown caller"));
    }

    @Test
    public void callerWindowIsNoLongerShownOnceItsShownCountReachesTheCap() {
        ClientConfig config = CalldoradoApplication.getInstance(app).getClientConfig();
        config.setWicShownCount(config.getWicMaxShownCount() - 1);
        assertNotNull(ring(STRANGER));
        hangUp();
        assertEquals(config.getWicMaxShownCount(), config.getWicShownCount());

        assertNull(ring(STRANGER));
        assertFalse(WicHandler.getInstance(app).isShowing());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void quickActionsMuteTheRingerSetAReminderAndBlockTheCaller() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        WICLayoutA wic = ring(STRANGER);
        AppStart.idle();
        SdkHost.tap(wic, "Mute");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        SdkHost.tap(wic, "SMS");
        View smsDialog = windows().get(windows().size() - 1);
        assertTrue(SdkHost.texts(smsDialog).contains("Write your own…"));
        SdkHost.tap(smsDialog, "Cancel");
        assertFalse(windows().contains(smsDialog));
        assertEquals(View.VISIBLE, wic.getVisibility());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SdkHost.tap(wic, "Remind");
        View reminder = windows().get(windows().size() - 1);
        SdkHost.tap(reminder, "In 15 minutes");
        assertTrue(windows().isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 14 * 60 * 1000L);
        AppStart.deliver(shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Call back " + STRANGER, shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.title"));

        hangUp();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        wic = ring(STRANGER);
        AppStart.idle();
        SdkHost.tap(wic, "Block");
        assertFalse(WicHandler.getInstance(app).isShowing());
        Intent event = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("fabricReportEvents", event.getAction());
        assertEquals("wic_click_block", event.getStringExtra("event"));
    }
}
