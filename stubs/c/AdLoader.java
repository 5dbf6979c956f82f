// Stand-in for the caller-ID SDK's missing c.AdLoader: the base of the SDK's per-provider ad
// loaders (FlurryLoader). Subclasses load and request an ad and report to the listener; events go
// to the SDK's stats (plain here, see StatsReceiver).
package c;

import android.content.Context;
import android.view.ViewGroup;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.DebugLog;

import java.util.Locale;

public abstract class AdLoader {

    public interface AdLoaderListener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onAdClicked();
    }

    protected String adUnitId;
    protected String providerName;
    protected AdLoaderListener listener;
    protected boolean resultReceived;

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void requestAd(Context context);

    public abstract ViewGroup getAdView();

    protected void sendStat(Context context, AdEventType type, String provider) {
        StatsReceiver.sendEvent(context, type.name().toLowerCase(Locale.US) + "_" + provider);
    }

    protected void sendClickStat(Context context, String provider) {
        StatsReceiver.sendEvent(context, "ad_clicked_" + provider);
    }

    protected void onAdClicked(Context context, String provider) {
        DebugLog.log("AdLoader", "ad clicked: " + provider);
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
