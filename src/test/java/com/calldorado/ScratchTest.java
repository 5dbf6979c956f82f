package com.calldorado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void idleAfterHangUp() {
        Application app = SdkHost.start();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        SdkHost.addContact("Anna Berg", "+4512345678");
        Calldorado.initialize(app, null);
        SdkHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
        SdkHost.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        call.recorder.callrecorder.AppStart.idle();
        System.out.println("IDLE OK");
    }
}
