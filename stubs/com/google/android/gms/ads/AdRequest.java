// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 20+), which is not rebuilt here:
// a request with the network extras; there are no test devices here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<? extends MediationExtrasReceiver>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder) {
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        private final Map<Class<? extends MediationExtrasReceiver>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        /** Older request settings (SDK 19 and before); kept by no server here. */
        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tagForUnderAgeOfConsent) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
