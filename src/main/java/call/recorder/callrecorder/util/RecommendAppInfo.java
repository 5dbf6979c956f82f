package call.recorder.callrecorder.util;

/**
 * One app recommended in the "Me" tab, read from the remote config value navigate_bar_app.
 */
public class RecommendAppInfo {
    /** The app's package name. */
    public String packageName;
    /** The link that opens the app's store page. */
    public String uri;
    public String title;
    public String description;
    public String iconUrl;
}
