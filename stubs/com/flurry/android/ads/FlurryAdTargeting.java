// Stand-in for the Flurry ads SDK (com.flurry.android.ads, not served): targeting of an ad request.
package com.flurry.android.ads;

public class FlurryAdTargeting {

    private float latitude;
    private float longitude;
    private boolean hasLocation;
    private FlurryGender gender = FlurryGender.UNKNOWN;
    private int age = -1;

    public void setLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasLocation = true;
    }

    public void setGender(FlurryGender gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public FlurryGender getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }
}
