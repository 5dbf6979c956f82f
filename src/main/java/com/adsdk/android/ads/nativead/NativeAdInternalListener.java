package com.adsdk.android.ads.nativead;

import com.adsdk.android.ads.base.AdInternalListener;

// All callbacks fall back to the default implementations of AdInternalListener.
public abstract class NativeAdInternalListener implements AdInternalListener {

}
