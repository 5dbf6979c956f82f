/*
 * Receives named ad events with Bundle parameters, and supplies an event level and top-value
 * settings.
 */
package com.adsdk.android.ads;

import android.os.Bundle;

public interface AdEventCallback {
  void logEvent(String eventName, Bundle bundle);

  /**
   * The default event level, always 1.
   */
  default int getEventLevel() {
    return 1;
  }

  double[] getTopValuesConfig();
}
