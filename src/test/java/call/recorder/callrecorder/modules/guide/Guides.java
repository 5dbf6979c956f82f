package call.recorder.callrecorder.modules.guide;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;

import org.json.JSONException;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.main.MainActivity;

/** Test helper of the guide tests. */
final class Guides {

    private Guides() {
    }

    /** The guide page shown: its fragment's view inside the navigation host. */
    static View page(BootGuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(R.id.boot_guide_container)
                .getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    /** Waits for the view's animation file, which Lottie reads on its own thread. */
    static void awaitAnimation(LottieAnimationView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getComposition() == null; i++) {
            Thread.sleep(10);
            AppStart.idle();
        }
        assertNotNull(view.getComposition());
    }

    /** Play Billing answers with a weekly call-recording subscription (null: none). */
    static void subscribed(boolean subscribed) throws JSONException {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, !subscribed ? null : Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1234.5678\",\"productId\":\"crp_1_week\",\"purchaseToken\":\"tok\",\"purchaseTime\":1}", "sig")));
    }

    /** Taps a view of the host's screen and opens the screen that the tap started. */
    static <T extends Activity> T open(Activity host, View control, Class<T> expected) {
        control.performClick();
        return AppStart.follow(host, expected);
    }

    /** The main screen's help tab, selected as a tap on it does. */
    static View helpTab(MainActivity main) {
        tab(main, 3);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UseInstructionFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no help tab");
    }

    /** Selects a tab of the main screen, as a tap on it does. */
    static void tab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(index).select();
        AppStart.idle();
    }
}
