package com.adsdk.android.ads;

import android.os.Bundle;

/**
 * Receives ad events and supplies the event level and top-values settings.
 */
public interface AdEventCallback {
  void logEvent(String eventName, Bundle bundle);

  int getEventLevel();

  double[] getTopValuesConfig();
}
