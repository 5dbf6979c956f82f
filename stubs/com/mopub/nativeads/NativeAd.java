// Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static 5.x, retired), not rebuilt here:
// a loaded native ad with the renderer chosen for it. prepare() tracks the impression (when the
// view has been shown for the ad's minimum time) and clicks on the view, and reports them to the
// ad and to the fork's per-line bookkeeping.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.network.Waterfall;

public class NativeAd {

    private final Context mContext;
    private final MoPubAdRenderer mMoPubAdRenderer;
    private final String mAdUnitId;
    private final BaseNativeAd mBaseNativeAd;
    private final Waterfall.Line mLine;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mPreparedView;
    private boolean mImpressionRecorded;
    private boolean mDestroyed;

    public NativeAd(Context context, MoPubAdRenderer moPubAdRenderer, String adUnitId, BaseNativeAd baseNativeAd) {
        this(context, moPubAdRenderer, adUnitId, baseNativeAd, null);
    }

    NativeAd(Context context, MoPubAdRenderer moPubAdRenderer, String adUnitId, BaseNativeAd baseNativeAd,
             Waterfall.Line line) {
        mContext = context.getApplicationContext();
        mMoPubAdRenderer = moPubAdRenderer;
        mAdUnitId = adUnitId;
        mBaseNativeAd = baseNativeAd;
        mLine = line;
        mBaseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                recordImpression(mPreparedView);
            }

            @Override
            public void onAdClicked() {
                handleClick(mPreparedView);
            }
        });
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return mMoPubAdRenderer;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return mMoPubAdRenderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        mMoPubAdRenderer.renderAdView(view, mBaseNativeAd);
    }

    public void prepare(final View view) {
        if (mDestroyed) {
            return;
        }
        mPreparedView = view;
        if (mLine != null) {
            mLine.onShown();
        }
        if (mBaseNativeAd instanceof ClickInterface) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ClickInterface) mBaseNativeAd).handleClick(v);
                    handleClick(v);
                }
            });
        }
        if (mBaseNativeAd instanceof ImpressionInterface) {
            final ImpressionInterface impressionInterface = (ImpressionInterface) mBaseNativeAd;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed && mPreparedView == view && view.isShown()
                            && !impressionInterface.isImpressionRecorded()) {
                        impressionInterface.recordImpression(view);
                        impressionInterface.setImpressionRecorded();
                        recordImpression(view);
                    }
                }
            }, impressionInterface.getImpressionMinTimeViewed());
        }
        mBaseNativeAd.prepare(view);
    }

    public void clear(View view) {
        if (mDestroyed) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mBaseNativeAd.clear(view);
        mPreparedView = null;
    }

    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mBaseNativeAd.destroy();
        mDestroyed = true;
    }

    private void recordImpression(View view) {
        if (mImpressionRecorded || mDestroyed) {
            return;
        }
        mImpressionRecorded = true;
        if (mLine != null) {
            mLine.onImpression();
        }
    }

    private void handleClick(View view) {
        if (mDestroyed) {
            return;
        }
        if (mLine != null) {
            mLine.onClick();
        }
    }

    @Override
    public String toString() {
        return "NativeAd{adUnitId=" + mAdUnitId + ", ad=" + mBaseNativeAd.getClass().getName()
                + ", renderer=" + mMoPubAdRenderer.getClass().getName() + "}";
    }
}
