/*
 * Chooses which limit from a parsed remote config applies to the stored audience type.
 */
package call.recorder.callrecorder.modules.audience;

import android.content.Context;

public class ThresholdResolver {

    // Picks the limit matching the stored audience type, or -1 when the config can't be parsed.
    public static int resolve(Context context, String remoteConfigStr) {
        int audienceType = AudienceTypeReader.readAudienceType(context);
        RemoteConfig remoteConfig = RemoteConfigParser.parse(remoteConfigStr);
        if (remoteConfig != null){
            // Unknown types fall back to gpLimit, as does the reader's default of 10001. Example:
            // type 10003 with {"ad":90} gives 90, and with {"gp":50} it gives the default 120.
            switch (audienceType) {
                case 10001:
                    return remoteConfig.gpLimit;
                case 10002:
                    return remoteConfig.appLimit;
                case 10003:
                    return remoteConfig.adLimit;
                case 20000:
                    return remoteConfig.thrLimit;
                default:
                    return remoteConfig.gpLimit;
            }
        }else{
            // Also reached for null or empty input, since the parser returns null for both.
            return -1;
        }
    }
}
