// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, DTB 8.x), not rebuilt here:
// a slot and its size for a bid request. With no bid server, none of it is sent anywhere.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {

    public DTBAdSize(int width, int height, String slotUUID) {
    }

    public void setPubSettings(JSONObject pubSettings) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(9999, 9999, slotUUID);
        }
    }
}
