// Stand-in for the Tutela data SDK (com.tutelatechnologies, not on public registries): plain; the
// SDK's broadcast receivers are registered locally, and initialising never succeeds (no key
// broadcast is sent), so its service never runs.
package com.tutelatechnologies.c1o.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class TutelaSDKFactory {

    private static final TutelaSDK SDK = new TutelaSDK() {
        private String aaid;

        @Override
        public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }

        @Override
        public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        @Override
        public void initializeWithApiKey(String apiKey, Context context) {
        }

        @Override
        public void setAaid(String id, Context context) {
            aaid = id;
        }

        @Override
        public boolean isTutelaServiceActive(Context context) {
            return false;
        }

        @Override
        public void stopTutelaService(Context context) {
        }
    };

    private TutelaSDKFactory() {
    }

    public static TutelaSDK getTheSDK() {
        return SDK;
    }
}
