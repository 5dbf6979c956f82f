package call.recorder.callrecorder.modules.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.modules.event.HeadSetEvent;
import call.recorder.callrecorder.modules.service.CallRecordService;
import call.recorder.callrecorder.modules.service.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class HeadSetReceiverTest {

    private final List<Integer> states = new ArrayList<>();

    @Subscribe
    public void onHeadSet(HeadSetEvent event) {
        states.add(event.connectState);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PhoneHost.stopServices();
    }

    /** The service's headset receiver posts plug (1) and unplug (0); a broadcast without state posts nothing. */
    @Test
    public void headsetPlugIsPosted() {
        PhoneHost phone = new PhoneHost();
        phone.startService(CallRecordService.class);
        EventBus.getDefault().register(this);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppStart.idle();
        assertEquals(java.util.Arrays.asList(1, 0), states);
    }
}
