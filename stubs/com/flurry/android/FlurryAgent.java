// Stand-in for the Flurry SDK (com.flurry.android, not served): the analytics agent. Plain: it
// keeps the API key and counts sessions, and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private static String apiKey;
    private static FlurryAgentListener listener;
    private static int sessions;

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.apiKey = apiKey;
            FlurryAgent.listener = listener;
        }
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void onStartSession(Context context) {
        if (apiKey == null) {
            return;
        }
        sessions++;
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static int getSessionCount() {
        return sessions;
    }
}
