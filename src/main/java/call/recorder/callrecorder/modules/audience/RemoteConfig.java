/*
 * Holds a config key and four limits, each defaulting to 120 until a parsed value replaces it.
 */
package call.recorder.callrecorder.modules.audience;

public class RemoteConfig {
    public String key;

    public int gpLimit;
    public int adLimit;
    public int appLimit;
    public int thrLimit;

    public RemoteConfig() {
        this.gpLimit = 120;
        this.adLimit = 120;
        this.appLimit = 120;
        this.thrLimit = 120;
    }
}
