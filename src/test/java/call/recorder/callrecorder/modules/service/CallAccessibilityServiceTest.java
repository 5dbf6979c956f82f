package call.recorder.callrecorder.modules.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import call.recorder.callrecorder.AppStart;
import call.recorder.callrecorder.ContactsHost;
import call.recorder.callrecorder.MediaStoreHost;
import call.recorder.callrecorder.commons.audio.format.RecorderManager;
import call.recorder.callrecorder.dao.entity.Song;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class CallAccessibilityServiceTest {

    @After
    public void tearDown() {
        PhoneHost.stopServices();
    }

    /** A call without a number gets the number that the in-call screen shows. */
    @Test
    public void privateCallTakesTheNumberFromTheCallScreen() {
        AccessibilityNodeInfo screen = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo label = AccessibilityNodeInfo.obtain();
        label.setText("Calling");
        AccessibilityNodeInfo number = AccessibilityNodeInfo.obtain();
        number.setText("5550600");
        shadowOf(screen).addChild(label);
        shadowOf(screen).addChild(number);
        for (AccessibilityNodeInfo node : new AccessibilityNodeInfo[] {screen, label, number}) {
            ReflectionHelpers.callInstanceMethod(node, "setSealed", ClassParameter.from(boolean.class, true));
        }
        List<Song> songs = privateCallReading(screen);
        assertEquals(1, songs.size());
        assertEquals("5550600", songs.get(0).mPhoneNumber);
        assertEquals("Carol", songs.get(0).mDisplayName);
    }

    /** The in-call screen's number view holds the number; the "Calling" label on its first line does not replace it. */
    @Test
    public void numberViewWinsOverTheFirstLineLabel() {
        AccessibilityNodeInfo screen = new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
                AccessibilityNodeInfo node = new AccessibilityNodeInfo();
                if (viewId.equals("com.android.incallui:id/phoneNumber")) {
                    node.setText("5550600");
                } else if (viewId.equals("com.android.incallui:id/firstline")) {
                    node.setText("Calling");
                } else {
                    return Collections.emptyList();
                }
                return Collections.singletonList(node);
            }
        };
        List<Song> songs = privateCallReading(screen);
        assertEquals(1, songs.size());
        assertEquals("5550600", songs.get(0).mPhoneNumber);
    }

    /** Records a call without a number while the in-call screen shows screen, Carol being a contact; returns the saved songs. */
    private static List<Song> privateCallReading(AccessibilityNodeInfo screen) {
        PhoneHost phone = new PhoneHost();
        ContactsHost.add("Carol", "5550600");
        phone.startService(CallRecordService.class);
        CallAccessibilityService reader = Robolectric.buildService(CallAccessibilityService.class).create().get();
        shadowOf(reader).setRootInActiveWindow(screen);

        phone.phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        AppStart.waitUntil("recording", () -> RecorderManager.getInstance(phone.app).isRecording());
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.android.incallui");
        reader.onAccessibilityEvent(event);
        PhoneHost.sleep(300);
        phone.phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        return phone.saved();
    }
}
