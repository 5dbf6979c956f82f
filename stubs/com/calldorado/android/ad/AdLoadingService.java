// Stand-in for the caller-ID SDK's missing com.calldorado.android.ad.AdLoadingService: a bound and
// started service that runs the aftercall zone's waterfall and keeps loaded ads in a buffer. Ads are
// plain here: the only loader the SDK copy has is Flurry's, whose stand-in answers "no fill", and
// every other provider reports no fill too. Each result is broadcast locally as
// "ad-received-status" (extra "fill") for the debug screens.
package com.calldorado.android.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.AdLoader;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.adaptor.FlurryLoader;
import com.calldorado.android.ui.DebugDialog;
import com.calldorado.data.AdZone;
import com.calldorado.data.WaterfallItem;

import java.util.ArrayList;
import java.util.List;

public class AdLoadingService extends Service {

    private static final String TAG = "AdLoadingService";

    public class LocalBinder extends Binder {
        public AdLoadingService getService() {
            return AdLoadingService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<AdData> adBuffer = new ArrayList<>();
    private int startCmdId;
    private int activeWaterfallCount;
    private int bufferSize = 1;
    private long debugAdTimeout;
    private DebugDialog debugDialog;
    private AdBufferListener bufferListener;

    /** Sends an action ("NEW_CACHE_SIZE" or "REBOOT_INTENT") to the service. */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, AdLoadingService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startCmdId = startId;
        ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();
        String action = intent != null ? intent.getAction() : null;
        if ("NEW_CACHE_SIZE".equals(action)) {
            bufferSize = config.isDemoMode() ? 3 : 1;
        } else if ("REBOOT_INTENT".equals(action)) {
            adBuffer.clear();
        }
        fillBuffer();
        return START_NOT_STICKY;
    }

    /** Runs the aftercall waterfall until the buffer holds bufferSize ads or the waterfall ends. */
    public void fillBuffer() {
        if (adBuffer.size() >= bufferSize) {
            return;
        }
        AdZone zone = CalldoradoApplication.getInstance(this).getAdConfig().getAdZoneList()
                .getZone(AdZoneType.AFTERCALL);
        if (zone == null) {
            return;
        }
        activeWaterfallCount++;
        runWaterfall(zone, 0);
    }

    private void runWaterfall(final AdZone zone, final int index) {
        if (index >= zone.getWaterfall().size()) {
            activeWaterfallCount--;
            return;
        }
        final WaterfallItem item = zone.getWaterfall().get(index);
        ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();
        if (config.isForceNoFill() || item.isNf() || !"flurry".equals(item.getProvider())) {
            onResult(zone, index, item, null, "nofill");
            return;
        }
        final AdLoader loader = new FlurryLoader(this, new c.AdConfig(item.getApiKey(), item.getAdUnitId()));
        loader.setListener(new AdLoader.AdLoaderListener() {
            @Override
            public void onAdLoaded() {
                onResult(zone, index, item, loader, "fill");
            }

            @Override
            public void onAdFailed(String reason) {
                onResult(zone, index, item, null, "nofill: " + reason);
            }

            @Override
            public void onAdClicked() {
            }
        });
        loader.loadAd();
        loader.requestAd(this);
    }

    private void onResult(AdZone zone, int index, WaterfallItem item, AdLoader loader, String status) {
        DebugLog.log(TAG, item.getProvider() + ": " + status);
        item.setStatus(status);
        Intent intent = new Intent("ad-received-status");
        intent.putExtra("fill", loader != null);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (loader != null) {
            adBuffer.add(new AdData(item.getProvider(), zone.getName(), loader.getAdView()));
            activeWaterfallCount--;
            if (bufferListener != null) {
                bufferListener.onBufferIncoming();
            }
            if (debugDialog != null) {
                debugDialog.refresh();
            }
        } else {
            runWaterfall(zone, index + 1);
        }
    }

    public int getStartCmdId() {
        return startCmdId;
    }

    public int getActiveWaterfallCount() {
        return activeWaterfallCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public List<AdData> getAdBuffer() {
        return adBuffer;
    }

    public void setDebugDialog(DebugDialog debugDialog) {
        this.debugDialog = debugDialog;
    }

    public void setDebugAdTimeout(long timeout) {
        debugAdTimeout = timeout;
    }

    public long getDebugAdTimeout() {
        return debugAdTimeout;
    }

    public void setBufferListener(AdBufferListener listener) {
        bufferListener = listener;
    }
}
