// Stand-in for the Criteo Publisher SDK (com.criteo.publisher:criteo-publisher-sdk 4.x), not rebuilt here:
// the SDK instance, with the ad units it was started for. No bid server is reached, so the MoPub
// consent it is given is not kept.
package com.criteo.publisher;

import android.app.Application;

import com.criteo.publisher.model.AdUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Criteo {
    private static volatile Criteo sInstance;

    private final List<AdUnit> mAdUnits;

    private Criteo(Builder builder) {
        mAdUnits = Collections.unmodifiableList(new ArrayList<>(builder.adUnits));
    }

    /**
     * Throws IllegalStateException before init.
     */
    public static Criteo getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("You must call Criteo.Builder.init() before calling Criteo.getInstance()");
        }
        return sInstance;
    }

    public List<AdUnit> getAdUnits() {
        return mAdUnits;
    }

    public void setMopubConsent(String mopubConsent) {
    }

    public static class Builder {
        private final Application application;
        private final String criteoPublisherId;
        private final List<AdUnit> adUnits = new ArrayList<>();

        public Builder(Application application, String criteoPublisherId) {
            this.application = application;
            this.criteoPublisherId = criteoPublisherId;
        }

        public Builder adUnits(List<AdUnit> adUnits) {
            this.adUnits.clear();
            if (adUnits != null) {
                this.adUnits.addAll(adUnits);
            }
            return this;
        }

        public Builder mopubConsent(String mopubConsent) {
            return this;
        }

        /**
         * Starts the SDK once per process; later calls return the first instance.
         */
        public Criteo init() throws CriteoInitException {
            if (application == null) {
                throw new CriteoInitException("Application reference is required");
            }
            if (criteoPublisherId == null || criteoPublisherId.isEmpty()) {
                throw new CriteoInitException("Criteo Publisher Id is required");
            }
            synchronized (Criteo.class) {
                if (sInstance == null) {
                    sInstance = new Criteo(this);
                }
                return sInstance;
            }
        }
    }
}
