// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x), which is not rebuilt here:
// the settings are kept and read back, nothing else uses them.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private volatile boolean mVerboseLogging;
    private volatile boolean mMuted;

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return mVerboseLogging;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public boolean isMuted() {
        return mMuted;
    }
}
