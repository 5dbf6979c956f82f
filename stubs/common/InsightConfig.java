// Stand-in for the caller-ID SDK's missing common.InsightConfig: the configuration the SDK hands to
// the P3 data SDK when it starts it.
package common;

public final class InsightConfig {

    /** Id of the P3 SDK's default configuration. */
    public static final int INIT_VALUE = 0;

    private InsightConfig() {
    }
}
