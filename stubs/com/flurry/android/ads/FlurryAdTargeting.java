// Stand-in for the Flurry ads SDK (com.flurry.android.ads, not served): targeting of an ad request.
// No ad server is reached, so it is not kept.
package com.flurry.android.ads;

public class FlurryAdTargeting {

    public void setLocation(float latitude, float longitude) {
    }

    public void setGender(FlurryGender gender) {
    }

    public void setAge(int age) {
    }
}
