package com.adsdk.android.ads;

public final class AdEventCallback$_CC {
  /**
   * Static form of the default event level, always 1.
   */
  public static int $default$getEventLevel(AdEventCallback callback) {
    return 1;
  }
}
