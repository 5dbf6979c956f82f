package call.recorder.callrecorder.util;

import android.content.Intent;
import android.net.Uri;

/** Some static helper functions for creating various Intents used to start phone calls. */
public class CallIntents {
    /** Creates a new Intent suitable for directly calling the supplied contact. */
    public static Intent createCallIntent(final String callee) {
        return createCallIntent(toCallUri(callee));
    }

    public static Intent createCallIntent(Uri callUri) {
        // ACTION_CALL starts the call directly and requires the CALL_PHONE permission.
        return new Intent(Intent.ACTION_CALL, callUri);
    }

    /**
     * A callee that PhoneNumberHelper treats as an email address becomes a sip: URI. Any other
     * callee becomes a tel: URI.
     */
    public static Uri toCallUri(String callee) {
        Uri calleeUri;
        if (PhoneNumberHelper.isEmailAddress(callee)) {
            calleeUri = Uri.fromParts("sip", callee, null);
        } else {
            calleeUri = Uri.fromParts("tel", callee, null);
        }
        return calleeUri;
    }
}
