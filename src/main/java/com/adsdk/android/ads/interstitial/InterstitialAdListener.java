/*
 * Empty abstract subtype of AdListener that gives interstitial callbacks their own type.
 */
package com.adsdk.android.ads.interstitial;

import com.adsdk.android.ads.base.AdListener;

public abstract class InterstitialAdListener extends AdListener {
}
