package call.recorder.callrecorder.commons.google.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.modules.main.MainActivity;
import call.recorder.callrecorder.network.MergeSupport;
import call.recorder.callrecorder.util.DurationFormatter;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionAdsActivityTest {

    @Before
    public void setUp() {
        MergeSupport.reset();
    }

    @After
    public void tearDown() {
        MergeSupport.reset();
    }

    /**
     * The remove-ads page as the recycle bin opens it (every caller's prompt sits behind the ad switch
     * AdConfig.isInterstitialAdAllowed, which is on): unpaid the buy ends unbought; bought, the plan is kept.
     */
    @Test
    public void removeAdsPlanEndsUnboughtUntilPlayHasThePurchase() {
        MainActivity main = AppStart.launch();
        Intent intent = new Intent(main, SubscriptionAdsActivity.class).putExtra("from", "recycleBinPage");
        SubscriptionAdsActivity page = SubscriptionActivityTest.openPage(intent, SubscriptionAdsActivity.class).get();
        assertTrue(((TextView) page.findViewById(R.id.sub_year_tv)).getText().toString().contains("$0.99"));

        page.findViewById(R.id.relative_subs).performClick();
        SubscriptionActivityTest.frames();
        assertFalse(page.isFinishing());
        assertFalse(DurationFormatter.isSubscribed(page));

        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS,
                Collections.singletonList(MergeSupport.purchase("sub_year_noads221", "GPA.7000-0000-0000-00007", false)));
        page.findViewById(R.id.subs_one_year).performClick();
        SubscriptionActivityTest.frames();
        assertTrue(page.isFinishing());
        assertTrue(DurationFormatter.isSubscribed(page));
        assertEquals("sub_year_noads221", MmkvPrefs.get("pref_crp_manage_subs_sku", ""));
    }
}
