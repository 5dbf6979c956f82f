package call.recorder.callrecorder.commons.google.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.PreferenceStore;
import call.recorder.callrecorder.modules.guide.BootGuideActivity;
import call.recorder.callrecorder.modules.guide.UseInstructionFragment;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.modules.main.MainTabs;
import call.recorder.callrecorder.modules.main.RecordFragment;
import call.recorder.callrecorder.modules.main.RecordUpgradeActivity;
import call.recorder.callrecorder.network.MergeSupport;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private static final String ORDER = "GPA.6000-0000-0000-00006";

    private BackendStore store;

    @Before
    public void setUp() {
        store = MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
    }

    /**
     * Opens a subscribe page with the intent it was sent. Its offer cards shake and flash in an endless
     * animation, so frames come only as the test moves the clock (frames()); idling would never end.
     */
    static <T extends Activity> ActivityController<T> openPage(Intent intent, Class<T> page) {
        ShadowChoreographer.setPaused(true);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        frames();
        return controller;
    }

    /** One second of frames; each lets through what was posted to the main looper since the last. */
    static void frames() {
        for (int i = 0; i < 60; i++) {
            AppStart.advance(16);
        }
    }

    /** Unpaid: the app records locally; the upgrade prompt's subscribe page shows prices, and buying ends unbought. */
    @Test
    public void withoutPurchaseBuyingEndsUnbought() {
        MainActivity main = AppStart.launch();
        assertEquals("localRecord", main.getIntent().getStringExtra("recordPlan"));

        RecordUpgradeActivity prompt = Robolectric.buildActivity(RecordUpgradeActivity.class,
                new Intent(main, RecordUpgradeActivity.class)).setup().get();
        prompt.findViewById(R.id.tv_yes).performClick();
        assertTrue(prompt.isFinishing());
        SubscriptionActivity page = openPage(shadowOf(prompt).getNextStartedActivity(), SubscriptionActivity.class).get();
        assertTrue(((TextView) page.findViewById(R.id.sub_year_tv)).getText().toString().contains("$0.99"));

        page.findViewById(R.id.subs_one_year_layout).performClick();
        frames();

        assertFalse(page.isFinishing());
        assertEquals("", MmkvPrefs.get("pref_crp_subs_content", ""));
        assertEquals(false, PreferenceStore.getValue(page, "pref_subs_user", false));
        assertTrue(store.subscriptions().isEmpty());
    }

    /**
     * The purchase (set by the test, as Play would complete it) is acknowledged, stored, uploaded and
     * bound to the signed-in account; from then on the app starts in the server-recording plan.
     */
    @Test
    public void purchaseIsAcknowledgedStoredAndSwitchesThePlan() {
        MergeSupport.signIn();
        MainActivity main = AppStart.launch();
        UseInstructionFragment help = MainTabs.open(main, 3, UseInstructionFragment.class);
        help.getView().findViewById(R.id.btn_upgrade).performClick();
        ActivityController<SubscriptionActivity> controller = openPage(shadowOf(main).getNextStartedActivity(), SubscriptionActivity.class);
        SubscriptionActivity page = controller.get();

        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS,
                Collections.singletonList(MergeSupport.purchase("crp_1_year", ORDER, false)));
        page.findViewById(R.id.subs_one_year_layout).performClick();
        frames();
        AppStart.waitUntil("order bound", () -> ORDER.equals(store.account(MergeSupport.UID).orderId));

        assertTrue(page.isFinishing());
        assertEquals(BootGuideActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("crp_1_year", MmkvPrefs.get("pref_crp_subs_content", ""));
        assertEquals(ORDER, MmkvPrefs.get("pref_subs_order_id", ""));
        assertEquals("crp_1_year", store.subscription(ORDER).productId);
        Purchase owned = ((BillingHelper) ReflectionHelpers.getField(page, "billingManager")).billingClient
                .queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0);
        assertEquals(ORDER, owned.getOrderId());
        assertTrue(owned.isAcknowledged());

        controller.pause().stop().destroy();
        frames();
        ShadowChoreographer.setPaused(false);
        MainActivity again = AppStart.launch();
        assertEquals("mergeRecord", again.getIntent().getStringExtra("recordPlan"));
        MainTabs.open(again, 2, RecordFragment.class); // the server plan's record tab
    }
}
