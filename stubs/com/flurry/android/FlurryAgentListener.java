// Stand-in for the Flurry SDK (com.flurry.android, not served): session listener.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
