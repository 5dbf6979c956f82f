package call.recorder.callrecorder.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.AppStart;

@RunWith(RobolectricTestRunner.class)
public class RecommendACRPlusTest {

    /** Download opens ACR Plus's Play listing; Back is swallowed and only the close button leaves. */
    @Test
    public void downloadOpensThePlusListingAndOnlyCloseLeaves() {
        RecommendACRPlus page = Robolectric.buildActivity(RecommendACRPlus.class).setup().get();
        page.findViewById(R.id.tv_download).performClick();
        Intent store = shadowOf(AppStart.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=call.recorder.phone.recording"
                + "&referrer=utm_source%3DACR_android9%26utm_medium%3Dcpc", store.getDataString());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
    }
}
