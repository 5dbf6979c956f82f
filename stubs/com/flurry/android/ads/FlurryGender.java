// Stand-in for the Flurry ads SDK (com.flurry.android.ads, not served).
package com.flurry.android.ads;

public enum FlurryGender {
    MALE, FEMALE, UNKNOWN
}
