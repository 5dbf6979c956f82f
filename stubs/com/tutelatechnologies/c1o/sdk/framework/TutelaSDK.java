// Stand-in for the Tutela data SDK (com.tutelatechnologies, not on public registries): plain; it
// never starts its service and collects nothing.
package com.tutelatechnologies.c1o.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public interface TutelaSDK {
    void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter);

    void unRegisterReceiver(Context context, BroadcastReceiver receiver);

    void initializeWithApiKey(String apiKey, Context context);

    void setAaid(String aaid, Context context);

    boolean isTutelaServiceActive(Context context);

    void stopTutelaService(Context context);
}
