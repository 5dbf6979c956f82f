/*
 * Holds the backend endpoint addresses the app's network code calls, plus the two service phone
 * numbers. Every address is a static final built once, at class initialization, from useAltHost
 * and the base taken from the system property acr.api.base (defaulting to a fixed host). The
 * property must therefore be set before the class is first touched, since later changes are never
 * seen. hostUrl does a similar rewrite for other fixed hosts, on demand, using per-host system
 * properties.
 */
package call.recorder.callrecorder.network;

public class ApiConfig {

    /**
     * Read only while the constants below are initialized, so assigning it later leaves every
     * address unchanged.
     */
    private static boolean useAltHost = false;
    /**
     * Declared above the address fields on purpose: static fields initialize in textual order, so
     * moving this below them would leave the bases built from null.
     */
    private static final String apiBase = System.getProperty("acr.api.base", "https://api.backend.example"); // set: the backend replacement (stubs/call/recorder/backend)

    public static final String serviceNumUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.GetServiceNum"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.GetServiceNum";
    public static final String newServiceNumUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.GetNewServiceNum"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.GetNewServiceNum";
    public static final String recordListUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.GetRecordList"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.GetRecordList";
    public static final String deleteRecordUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.DeleteRecord"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.DeleteRecord";
    public static final String subscribeUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.Credit.Subscribe"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.Credit.Subscribe";
    public static final String bindPhoneNumberUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.Credit.BindPhoneNumber"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.Credit.BindPhoneNumber";
    public static final String requestCodeUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.RequestCode"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.RequestCode";
    public static final String verifyCodeUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.VerifyCode"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.VerifyCode";
    public static final String voiceCodeUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.Call.VoiceCode"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.Call.VoiceCode";
    public static final String userInfoUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.GetUserInfo"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.GetUserInfo";
    public static final String logOutUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.LogOut"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.LogOut";
    public static final String logInUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.LogIn"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.LogIn";
    public static final String deactivateAccountUrl = useAltHost
            ? "https://alt.backend.example/public/?service=App.User.DeactivateAccount"
            : apiBase + "/sms/andr_callrecorder/public/?service=App.User.DeactivateAccount";
            
    // 服务电话号码
    public static final String servicePhoneNumber = useAltHost ? "+15555550100" : "+15555550101";
    /**
     * Chosen by the same useAltHost flag as the primary number, so the two always come from the
     * same set.
     */
    public static final String backupServicePhoneNumber = useAltHost ? "+15555550102" : "+15555550103";

    /**
     * The address of one of the other fixed hosts (surveys, mail, media), with its scheme and host
     * taken from the system property acr.host.&lt;host&gt; when that is set (the backend replacement
     * sets it); else the address as given.
     */
    public static String hostUrl(String url) {
        int start = url.indexOf("://") + 3;
        // The host ends at the next slash; with no path it runs to the end of the string, and the
        // suffix appended below is then empty.
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        String base = System.getProperty("acr.host." + url.substring(start, end));
        return base == null ? url : base + url.substring(end);
    }
}
