/*
 * Handles the CDOID broadcast by reading the package list, version and sender package from the
 * extras. It prefers the CALLDORADO_-prefixed keys and falls back to the shorter names. Only when
 * the sender is another app and no package list was sent does it construct a CdoidHandler with the
 * version.
 */
package com.calldorado.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.CalldoradoLogger;
import c.CdoidHandler;

/**
 * Handles the com.calldorado.android.intent.CDOID broadcast sent by other apps.
 */
public class CalldoradoCdoidReceiver extends BroadcastReceiver {

    private static final String TAG = CalldoradoCdoidReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.calldorado.android.intent.CDOID")) {
            CalldoradoLogger.debug(TAG, " processing intent ...");

            String packages = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_4");
            if (packages == null) {
                packages = intent.getStringExtra("PACKAGES_EXTRA_4");
            }
            String version = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_5");
            if (version == null) {
                version = intent.getStringExtra("PACKAGES_EXTRA_5");
            }

            String senderpkg = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_6");
            if (senderpkg == null) {
                senderpkg = intent.getStringExtra("PACKAGES_EXTRA_6");
            }

            // Broadcasts with no sender extra, or sent from this same package, are ignored, so the
            // app does not react to its own CDOID broadcast.
            if (senderpkg != null && !senderpkg
                    .equals(context.getPackageName())) {
                CalldoradoLogger.info(TAG, "Broadcast received from other app...");

                if (packages == null) {
                    new CdoidHandler(context, version);
                }

            }
        }
    }

}
