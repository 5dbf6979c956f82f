package call.recorder.callrecorder.commons.firebase.push;

import java.io.Serializable;

/**
 * The data of a push message (FCM data keys below), handed from the launcher to the push window.
 */
public class PushData implements Serializable {

    /** Intent extra that carries a PushData to PushWindowActivity. */
    public static final String EXTRA_PUSH_DATA = "extra_push_data";

    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_ACTION_URL = "action_url";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_SUBS_STYLE = "subs_style";

    public String messageType;
    public String title;
    public String content;
    public String versionCode;
    public String versionName;
    /** The app the push is about: this app (an update) or another one (a recommendation). */
    public String packageName;
    public String imageUrl;
    /** Where the push window's button leads, usually a store page. */
    public String actionUrl;
    /** "merge_subs" for a call-recording subscription offer. */
    public String category;
    /** For "merge_subs": "0" opens the subscription tips, "1" the subscription page. */
    public String subsStyle;
}
