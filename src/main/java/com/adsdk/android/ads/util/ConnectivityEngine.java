package com.adsdk.android.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells one listener when the device goes online or offline. Changes are delivered on the main
 * thread, and only when the connected state really changes.
 */
public class ConnectivityEngine {

    public interface NetworkChangeListener {
        void onChange(boolean connected);
    }

    private final ConnectivityManager mConnectivityManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private NetworkChangeListener mListener;
    private boolean mConnected;

    public ConnectivityEngine(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnected = isConnected();
    }

    public boolean isConnected() {
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Replaces any listener registered before.
     */
    public void registerNetworkChangeListener(NetworkChangeListener listener) {
        unregisterNetworkChangeListener();
        mListener = listener;
        if (mConnectivityManager == null) {
            return;
        }
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mMainHandler.post(() -> notifyChange());
            }

            @Override
            public void onLost(Network network) {
                mMainHandler.post(() -> notifyChange());
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);
        } catch (RuntimeException e) {
            // Without the network-state permission no changes are reported.
            mNetworkCallback = null;
        }
    }

    public void unregisterNetworkChangeListener() {
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
        if (mConnectivityManager != null && mNetworkCallback != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (RuntimeException ignored) {
            }
        }
        mNetworkCallback = null;
    }

    private void notifyChange() {
        boolean connected = isConnected();
        if (connected == mConnected) {
            return;
        }
        mConnected = connected;
        NetworkChangeListener listener = mListener;
        if (listener != null) {
            listener.onChange(connected);
        }
    }
}
