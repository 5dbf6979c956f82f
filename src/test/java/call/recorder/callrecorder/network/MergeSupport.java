package call.recorder.callrecorder.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import call.recorder.automatic.acr.R;
import call.recorder.backend.BackendServer;
import call.recorder.backend.BackendStore;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.network.download.DownloadManager;
import call.recorder.callrecorder.network.merge.OnlineAudioMerger;

/**
 * Test helper for the account, server-recording and subscription tests: the backend replacement,
 * test purchases, a call-recording subscriber's start and waits on work that posts back to the main looper.
 */
public final class MergeSupport {

    public static final String AREA = "+44";
    public static final String NUMBER = "7400123456";
    public static final String UID = AREA + NUMBER;

    private MergeSupport() {
    }

    /**
     * An emptied backend, no purchases, no singleton left holding an earlier test's application or
     * screens (the event bus too: Robolectric never destroys a test's activities, and a delivery to the
     * main thread left pending at a test's end blocks all later ones), and shared storage mounted as on
     * a phone.
     */
    public static BackendStore reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackendStore store = BackendServer.shared().store();
        store.reset();
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null);
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, null);
        drop(ServiceAccountManager.class, "instance");
        drop(OnlineAudioMerger.class, "instance");
        drop(DownloadManager.class, "instance");
        drop(EventBus.class, "defaultInstance");
        return store;
    }

    private static void drop(Class<?> type, String staticField) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** The user owns the call-recording plan: the app starts in the server-recording ("merge") plan. */
    public static MainActivity launchSubscriber(String orderId) {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS,
                Collections.singletonList(purchase("crp_1_year", orderId, true)));
        MainActivity main = AppStart.launch();
        assertEquals("mergeRecord", main.getIntent().getStringExtra("recordPlan"));
        // the record tab uploads the subscription; its answer must be in before a test goes on
        await(() -> BackendServer.shared().store().subscription(orderId) != null);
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

    /** Shows tab index of the main screen and returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(index).select();
        AppStart.idle();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            View view = f.getView();
            if (view != null && view.getParent() == pager && f.getUserVisibleHint()) {
                return (T) f;
            }
        }
        throw new AssertionError("no fragment shown on tab " + index);
    }

    /** Runs the main looper (and its clock) until the condition holds; server calls answer on other threads. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                AppStart.advance(10);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppStart.advance(10);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T clickAndFollow(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        AppStart.idle();
        return AppStart.follow(from, expected);
    }
}
