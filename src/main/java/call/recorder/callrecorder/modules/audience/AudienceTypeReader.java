/*
 * Reads the stored audience type from default shared preferences, returning 10001 when none is
 * stored.
 */
package call.recorder.callrecorder.modules.audience;

import android.content.Context;
import android.preference.PreferenceManager;

public class AudienceTypeReader {
    public static int readAudienceType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.install.referrer.audiences.type", 10001);
    }
}
