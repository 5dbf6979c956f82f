// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// a native ad loader. Every load ends with a "no fill" failure on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAdListener = builder.mAdListener;
    }

    public void loadAd(AdRequest adRequest) {
        mMainHandler.post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.",
                        MobileAds.class.getPackage().getName(), null, null));
            }
        });
    }

    public static class Builder {
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /** The older native formats (SDK 19 and before); loads still end with "no fill". */
        public Builder forUnifiedNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder forPublisherAdView(com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener listener,
                                          AdSize... adSizes) {
            return this;
        }

        public Builder withPublisherAdViewOptions(com.google.android.gms.ads.formats.PublisherAdViewOptions options) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
