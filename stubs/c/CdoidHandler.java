// Stand-in for the caller-ID SDK's missing c.CdoidHandler: handles the CDOID broadcast of another
// app that carries the same SDK. It records the other app's SDK version, so that the SDK can tell
// which apps on the device share it ("calldorado.cdoid": the highest version seen and when).
package c;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.android.DebugLog;

public class CdoidHandler {

    public CdoidHandler(Context context, String version) {
        SharedPreferences prefs = context.getSharedPreferences("calldorado.cdoid", Context.MODE_PRIVATE);
        String known = prefs.getString("otherSdkVersion", null);
        if (version != null && (known == null || version.compareTo(known) > 0)) {
            known = version;
        }
        prefs.edit().putString("otherSdkVersion", known).putLong("lastReceived", System.currentTimeMillis()).apply();
        DebugLog.log("CdoidHandler", "other app's SDK version " + version + ", highest seen " + known);
    }
}
