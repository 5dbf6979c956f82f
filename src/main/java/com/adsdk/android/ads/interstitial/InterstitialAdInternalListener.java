/*
 * Empty abstract base for interstitial internal listeners; subclasses supply the
 * AdInternalListener methods.
 */
package com.adsdk.android.ads.interstitial;

import com.adsdk.android.ads.base.AdInternalListener;

public abstract class InterstitialAdInternalListener implements AdInternalListener {
}
