// Stand-in for the Flurry SDK (com.flurry.android, not served): the analytics agent. Plain: a
// session starts once the agent is built with an API key, and nothing is sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private static String apiKey;
    private static FlurryAgentListener listener;

    private FlurryAgent() {
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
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

    public static void onStartSession(Context context) {
        if (apiKey == null) {
            return;
        }
        if (listener != null) {
            listener.onSessionStarted();
        }
    }
}
