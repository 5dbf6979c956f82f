package call.recorder.callrecorder.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.event.LoginSuccessEvent;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.MineFragment;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendStore store;
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() {
        store = MergeSupport.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MergeSupport.reset();
        AppStart.restoreRemoteConfig();
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        posted.add(event);
    }

    /** Me tab of a subscriber: the log-in row opens the phone sign-in; the country is picked from the list. */
    private LoginActivity openLogin() {
        MainActivity main = MergeSupport.launchSubscriber("GPA.1000-0000-0000-00001");
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        LoginActivity login = AppStart.open(main, me.findViewById(R.id.item_merge_login), LoginActivity.class);
        assertEquals("+1", ((TextView) login.findViewById(R.id.input_number_area_text)).getText().toString());

        login.findViewById(R.id.input_number_area_layout).performClick();
        SelectCountryActivity countries = AppStart.follow(login, SelectCountryActivity.class);
        pickCountry(countries, "United Kingdom");
        AppStart.idle();
        assertEquals(MergeSupport.AREA, ((TextView) login.findViewById(R.id.input_number_area_text)).getText().toString());
        return login;
    }

    /** The number is typed and confirmed. */
    private static void confirmNumber(LoginActivity login) {
        ((EditText) login.findViewById(R.id.input_number_num)).setText(MergeSupport.NUMBER);
        login.findViewById(R.id.input_number_next_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /** The number is confirmed: the server is asked for a code (login method 1, the default). */
    private LoginActivity sendNumber(LoginActivity login) {
        confirmNumber(login);
        AppStart.waitUntil("code requested", () -> store.requests().toString().contains("App.User.RequestCode"));
        return login;
    }

    private static void pickCountry(SelectCountryActivity countries, String name) {
        ((EditText) countries.findViewById(R.id.et_select_country_search)).setText(name);
        RecyclerView list = countries.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(countries.isFinishing());
    }

    private static void enterCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.input_code_et)).setText(code);
        login.findViewById(R.id.input_code_continue).performClick();
    }

    @Test
    public void serverCodeSignsInAndBindsTheOrder() {
        LoginActivity login = sendNumber(openLogin());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_code_layout).getVisibility());
        enterCode(login, store.lastCode(MergeSupport.UID));
        AppStart.waitUntil("signed in", () -> !posted.isEmpty());

        assertEquals(MergeSupport.UID, MmkvPrefs.get("pref_login_uid", ""));
        assertTrue(login.isFinishing());
        BackendStore.Account account = store.account(MergeSupport.UID);
        assertTrue(account.signedIn);
        assertEquals("GPA.1000-0000-0000-00001", account.orderId);
    }

    @Test
    public void wrongCodeShowsTheError() {
        LoginActivity login = sendNumber(openLogin());
        enterCode(login, "000000");
        AppStart.waitUntil("error", () -> login.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);

        assertEquals(login.getString(R.string.text_login_twillio_verify_error),
                ((TextView) login.findViewById(R.id.error_reason)).getText().toString());
        assertEquals("", MmkvPrefs.get("pref_login_uid", ""));
        assertTrue(posted.isEmpty());
        assertNotNull(store.lastCode(MergeSupport.UID));
    }

    /** The server refuses a request signed with another key; the sign-in shows that the code was not sent. */
    @Test
    public void refusedSignatureShowsTheFailure() {
        LoginActivity login = openLogin();
        store.setSigningKey("not-the-app-key");
        sendNumber(login);
        AppStart.waitUntil("error", () -> login.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);

        assertEquals(login.getString(R.string.text_login_twillio_request_error),
                ((TextView) login.findViewById(R.id.error_reason)).getText().toString());
        assertEquals("[App.User.RequestCode 401]", store.refused().toString());
        assertEquals(null, store.lastCode(MergeSupport.UID));
    }

    /** Remote config login method 0 takes Firebase phone auth (its stand-in can't verify): the failure shows, the server is not asked. */
    @Test
    public void firebaseMethodFromRemoteConfigReportsTheFailedVerification() {
        LoginActivity login = openLogin();
        AppStart.remoteConfig("json_login_method", 0);
        confirmNumber(login);
        AppStart.waitUntil("error", () -> login.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);

        assertEquals(login.getString(R.string.text_login_firebase_code_verification_failed),
                ((TextView) login.findViewById(R.id.error_reason)).getText().toString());
        assertFalse(store.requests().toString().contains("App.User.RequestCode"));
    }

    /** The SIM gives its number without the country code: the sign-in opens with it and the SIM's country filled in. */
    @Test
    public void nationalSimNumberPrefillsTheSignIn() {
        MainActivity main = MergeSupport.launchSubscriber("GPA.1000-0000-0000-00001");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("2025550123");
        shadowOf(telephony).setSimCountryIso("us");
        View me = MainTabs.open(main, 4, MineFragment.class).getView();
        LoginActivity login = AppStart.open(main, me.findViewById(R.id.item_merge_login), LoginActivity.class);

        assertEquals("2025550123", ((EditText) login.findViewById(R.id.input_number_num)).getText().toString());
        assertEquals("+1", ((TextView) login.findViewById(R.id.input_number_area_text)).getText().toString());
    }
}
