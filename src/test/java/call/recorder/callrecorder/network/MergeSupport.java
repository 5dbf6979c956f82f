package call.recorder.callrecorder.network;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import call.recorder.backend.BackendServer;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.main.MainActivity;

/**
 * Test helper for the account, server-recording and subscription tests: the backend replacement,
 * test purchases and a call-recording subscriber's start.
 */
public final class MergeSupport {

    public static final String AREA = "+44";
    public static final String NUMBER = "7400123456";
    public static final String UID = AREA + NUMBER;

    private MergeSupport() {
    }

    /**
     * A new process (AppStart.freshProcess()), an emptied backend, no purchases, and shared storage
     * mounted as on a phone.
     */
    public static BackendStore reset() {
        AppStart.freshProcess();
        AppStart.mountStorage();
        BackendStore store = BackendServer.shared().store();
        store.reset();
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null);
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, null);
        return store;
    }

    /** A Play purchase of sku as the billing stand-in hands it out. */
    public static Purchase purchase(String sku, String orderId, boolean acknowledged) {
        try {
            return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"call.recorder.automatic.acr\","
                    + "\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                    + ",\"purchaseToken\":\"token-" + orderId + "\",\"acknowledged\":" + acknowledged + "}", "");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play answers with a subscription to sku, not yet acknowledged (null: none). */
    public static void subscribe(String sku) {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS,
                sku == null ? null : Collections.singletonList(purchase(sku, "GPA." + sku, false)));
    }

    /** The user owns the call-recording plan: the app starts in the server-recording ("merge") plan. */
    public static MainActivity launchSubscriber(String orderId) {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS,
                Collections.singletonList(purchase("crp_1_year", orderId, true)));
        MainActivity main = AppStart.launch();
        assertEquals("mergeRecord", main.getIntent().getStringExtra("recordPlan"));
        // the record tab uploads the subscription; its answer must be in before a test goes on
        AppStart.waitUntil("subscription uploaded", () -> BackendServer.shared().store().subscription(orderId) != null);
        AppStart.advance(500);
        return main;
    }

    /** The account exists on the server and is the one signed in on the phone. */
    public static BackendStore.Account signIn() {
        BackendStore.Account account = BackendServer.shared().store().addAccount(AREA, NUMBER);
        MmkvPrefs.put("pref_login_uid", UID);
        MmkvPrefs.put("pref_login_area", AREA);
        MmkvPrefs.put("pref_login_number", NUMBER);
        return account;
    }
}
