package call.recorder.callrecorder.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.InitActivity;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.SettingsKeys;
import call.recorder.callrecorder.modules.event.LoginSuccessEvent;
import call.recorder.callrecorder.modules.event.LogoutSuccessEvent;
import call.recorder.callrecorder.modules.google.GoogleLoginSettingActivity;
import call.recorder.callrecorder.modules.login.LoginActivity;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.modules.settings.AboutActivity;
import call.recorder.callrecorder.modules.settings.FAQActivity;
import call.recorder.callrecorder.modules.settings.FeedBackActivity;
import call.recorder.callrecorder.modules.settings.RecycleBinActivity;
import call.recorder.callrecorder.modules.settings.SettingsActivity;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        BackendServer.shared();
    }

    @Before
    public void setUp() {
        BackendServer.shared().store().reset();
        AppStart.freshProcess();
    }

    @After
    public void tearDown() {
        MergeSupport.subscribe(null);
        Locale.setDefault(Locale.US);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(10);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void autoRecordOffAsksToConfirmAndStopsRecordingCalls() {
        MainActivity main = AppStart.launch();
        MineFragment me = MainTabs.open(main, 4, MineFragment.class);
        SwitchCompat auto = me.getView().findViewById(R.id.sc_auto);
        assertTrue(auto.isChecked());
        String ask = app.getString(R.string.main_disable_auto_record_desc);

        // Cancel keeps recording on.
        auto.performClick();
        Dialog confirm = MainTabs.dialogShowing(R.id.desc, ask);
        assertNotNull(confirm);
        assertTrue(auto.isChecked());
        confirm.findViewById(R.id.cancel).performClick();
        assertTrue(auto.isChecked());
        assertEquals(true, PreferenceStore.getValue(app, SettingsKeys.recordSoundKey, true));

        // Confirming turns it off: the service no longer records calls, and the notification says so.
        auto.performClick();
        MainTabs.dialogShowing(R.id.desc, ask).findViewById(R.id.yes).performClick();
        assertFalse(auto.isChecked());
        assertEquals(false, PreferenceStore.getValue(app, SettingsKeys.recordSoundKey, true));
        assertEquals(app.getString(R.string.callrecorder_disable_recording_notification_tips), notificationText());

        // Turning it on needs no confirmation and makes sure the recording service runs.
        while (shadowOf(app).getNextStartedService() != null) {
            // started at launch
        }
        auto.performClick();
        assertTrue(auto.isChecked());
        assertEquals(true, PreferenceStore.getValue(app, SettingsKeys.recordSoundKey, true));
        assertEquals(CallRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.callrecorder_enable_recording_notification_tips), notificationText());
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = AppStart.launch();
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        Object[][] rows = {
                {R.id.item_google_cloud, GoogleLoginSettingActivity.class},
                {R.id.item_recycle_bin, RecycleBinActivity.class},
                {R.id.item_setting, SettingsActivity.class},
                {R.id.item_feedback, FeedBackActivity.class},
                {R.id.item_faq, FAQActivity.class},
                {R.id.item_about, AboutActivity.class}};
        for (Object[] row : rows) {
            me.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }

        me.findViewById(R.id.item_rate_us).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        me.findViewById(R.id.item_use_instruction).performClick();
        AppStart.idle();
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void overlaySwitchLeadsToItsSettingAndShowsTheGrant() {
        MainActivity main = AppStart.launch();
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        SwitchCompat overlay = me.findViewById(R.id.sc_draw_over);
        assertFalse(overlay.isChecked());
        overlay.setPressed(true); // a finger on it
        overlay.performClick();
        overlay.setPressed(false);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        AppStart.advance(600);
        assertTrue(overlay.isChecked());
    }

    @Test
    public void chosenLanguageAppliesToTheNextScreens() {
        MainActivity main = AppStart.launch();
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        me.findViewById(R.id.item_switch_language).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        View spanish = list.getChildAt(1);
        assertEquals("Español", ((TextView) spanish.findViewById(R.id.tv_country)).getText().toString());
        spanish.performClick();
        AppStart.idle();

        assertFalse(languages.isShowing());
        assertTrue(main.isFinishing());
        assertEquals("es", MmkvPrefs.get("pref_language_country", ""));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, restart).setup().get();
        AppStart.idle();
        MainActivity again = AppStart.follow(init, MainActivity.class);
        assertEquals(new Locale("es", "ES"), again.getResources().getConfiguration().getLocales().get(0));
        assertEquals(4, again.viewPager.getCurrentItem());
    }

    @Test
    public void loginInServerModeShowsTheServiceNumberFromTheServer() throws Exception {
        // A service-number plan bought (as Play answers for this test) puts the app in server mode.
        MergeSupport.subscribe("crp_1_week");
        BackendServer.shared().store().addServiceNumber("+1", "+16505550100", "0", "US", "");
        BackendServer.shared().store().addServiceNumber("+1", "+16505550199", "1", "US", "");
        MainActivity main = AppStart.launch();
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        assertEquals(View.GONE, me.findViewById(R.id.item_auto_record).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.item_service_num).getVisibility());

        me.findViewById(R.id.item_merge_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // LoginActivity stores the account, then tells the tabs.
        MmkvPrefs.put("pref_login_area", "+1");
        MmkvPrefs.put("pref_login_number", "6505550123");
        MmkvPrefs.put("pref_login_uid", "+16505550123");
        EventBus.getDefault().post(new LoginSuccessEvent());
        TextView login = me.findViewById(R.id.item_merge_login).findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.mine_logout_merge), login.getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.item_service_num).getVisibility());
        TextView number = me.findViewById(R.id.tv_service_number);
        AppStart.waitUntil("service numbers", () -> "+16505550199".equals(MmkvPrefs.get("pref_incoming_service_num", "")));
        assertEquals("+16505550100", MmkvPrefs.get("pref_outgoing_service_num", ""));
        assertEquals("+1 650-555-0100", number.getText().toString());
        me.findViewById(R.id.item_service_num).performClick();
        assertEquals(ServiceNumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.item_merge_login).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // UserInfoActivity's logout clears the account, then tells the tabs.
        MmkvPrefs.put("pref_login_uid", "");
        EventBus.getDefault().post(new LogoutSuccessEvent());
        assertEquals(app.getString(R.string.mine_login_merge), login.getText().toString());
        assertEquals(View.GONE, number.getVisibility());
    }
}
