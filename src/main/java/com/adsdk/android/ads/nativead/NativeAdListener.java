/*
 * Base type for app callbacks on native ads; it adds nothing to AdListener.
 */
package com.adsdk.android.ads.nativead;

import com.adsdk.android.ads.base.AdListener;

public abstract class NativeAdListener extends AdListener {

}
