// Stand-in for the caller-ID SDK's missing c.AdConfig: the settings of one ad provider in a
// waterfall (its API key and ad unit), handed to that provider's loader.
package c;

public class AdConfig {

    private final String apiKey;
    private final String adUnitId;

    public AdConfig(String apiKey, String adUnitId) {
        this.apiKey = apiKey;
        this.adUnitId = adUnitId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
