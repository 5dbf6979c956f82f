/*
 * Wraps an existing BaseAdapter so a ListView shows ad rows between its items. Each position the
 * ListView asks for is treated as an adjusted position: the OxAdPlacer says whether it is an ad
 * slot, and otherwise maps it back to the wrapped adapter's position before delegating. Changes
 * reported by the wrapped adapter, and ad loads or removals reported by the placer, both call
 * notifyDataSetChanged so the list queries counts and rows again. The visibility tracker, created
 * on the first getView, passes the visible range plus a look-ahead back to the placer as the rows
 * it may fill. destroy releases the observer, the placer and the tracker.
 */
package com.adsdk.android.ads.adPlacer;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.adsdk.android.ads.util.OxSdkUtils;
import com.adsdk.resources.AdResources;

public class OxListViewAdapter extends BaseAdapter implements OxAdPlacer.Listener {
    /**
     * View type returned for ad rows; getView compares against it to choose the ad path, and
     * getViewTypeCount adds one type for it.
     */
    private static final int TYPE_AD = -42;

    private final MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
    private final BaseAdapter mOriginalAdapter;
    private final OxAdPlacer mOxAdPlacer;
    private ViewVisibilityTracker mViewVisibilityTracker;
    private OxAdPlacer.Listener mListener;
    /**
     * Rows past the last visible one that are also offered for filling. For example, visible rows
     * 10 to 15 give an end of min(23, getCount() - 1).
     */
    private int mLookAhead = 8;

    public OxListViewAdapter(final OxAdPlacerSettings settings,
                             final BaseAdapter originalAdapter, Activity activity) {
        mOxAdPlacer = new OxAdPlacer(settings, activity);
        // Ad loads and removals come back to this adapter through onAdLoaded and onAdRemoved.
        mOxAdPlacer.setListener(this);
        mOriginalAdapter = originalAdapter;
        // Paired with the unregistration in destroy.
        mOriginalAdapter.registerDataSetObserver(mDataSetObserver);
    }

    public OxAdPlacer getAdPlacer() {
        return mOxAdPlacer;
    }

    public void loadAds() {
        mOxAdPlacer.loadAds();
    }

    @Override
    public int getCount() {
        return mOxAdPlacer.getAdjustedCount(mOriginalAdapter.getCount());
    }

    @Override
    public Object getItem(int position) {
        // Ad rows get a new empty AdData, since the wrapped adapter has no item for them.
        return mOxAdPlacer.isAdPosition(position) ?
                new AdData() :
                mOriginalAdapter.getItem(mOxAdPlacer.getOriginalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return mOxAdPlacer.isAdPosition(position) ?
                mOxAdPlacer.getAdItemId(position) :
                mOriginalAdapter.getItemId(mOxAdPlacer.getOriginalPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mOxAdPlacer.isAdPosition(position) ? TYPE_AD :
                mOriginalAdapter.getItemViewType(mOxAdPlacer.getOriginalPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return mOriginalAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when the wrapped adapter is empty and the placer reports no rows for zero
        // items.
        return mOriginalAdapter.isEmpty() && mOxAdPlacer.getAdjustedCount(0) == 0;
    }

    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mOriginalAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows are always enabled; content rows follow the wrapped adapter.
        return mOxAdPlacer.isAdPosition(position) ||
                mOriginalAdapter.isEnabled(mOxAdPlacer.getOriginalPosition(position));
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The tracker needs the parent view group, which is first available here, so it is built
        // on the first call and then reused.
        if (mViewVisibilityTracker == null) {
            mViewVisibilityTracker = new ViewVisibilityTracker(viewGroup);
            mViewVisibilityTracker.setVisibilityTrackerListener((startIndex, endIndex) ->
                    mOxAdPlacer.updateFillablePositions(startIndex, Math.min(endIndex +
                        mLookAhead, getCount() - 1)));
        }
        View v;
        if (getItemViewType(position) == TYPE_AD) {
            // A recycled ad view is returned unchanged; only a newly inflated view is sized and
            // has an ad rendered into it.
            if (view == null) {
                final OxSdkUtils.Size adSize = mOxAdPlacer.getAdSize(position, -1);
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(AdResources.Layout.adLayout, viewGroup, false);
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                // renderAd is called only when the placer reports a non-zero size for this slot.
                if (adSize != OxSdkUtils.Size.ZERO) {
                    // Negative sizes are layout constants ("match_parent" (-1), "wrap_content" (-2)),
                    // other sizes are in dp and converted to pixels.
                    layoutParams.width = adSize.getWidth() < 0 ?
                            adSize.getWidth() :
                            OxSdkUtils.dpToPx(v.getContext(), adSize.getWidth());
                    layoutParams.height = adSize.getHeight() < 0 ?
                            adSize.getHeight() :
                            OxSdkUtils.dpToPx(v.getContext(), adSize.getHeight());
                    mOxAdPlacer.renderAd(position, (ViewGroup) v);
                } else {
                    // No ad size, wrap the content.
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                v.setLayoutParams(layoutParams);
            } else {
                v = view;
            }
            // Every row is registered under its adjusted position, so the tracker reports ranges
            // as list positions.
            mViewVisibilityTracker.addView(v, position);
        } else {
            // The recycled view is handed to the wrapped adapter; ListView recycles views by type,
            // so ad views are not passed here.
            v = mOriginalAdapter.getView(mOxAdPlacer.getOriginalPosition(position), view, viewGroup);
            mViewVisibilityTracker.addView(v, position);
        }
        return v;
    }

    @Override
    public void onAdLoaded(int adjustedPosition) {
        // The list is refreshed first so it already includes the change when the outer listener is
        // told.
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onAdLoaded(adjustedPosition);
        }
    }

    @Override
    public void onAdRemoved(int adjustedPosition) {
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onAdRemoved(adjustedPosition);
        }
    }

    @Override
    public void onAdClicked() {
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    public void setListener(final OxAdPlacer.Listener listener) {
        mListener = listener;
    }

    public int getAdjustedPosition(int originalPosition) {
        return mOxAdPlacer.getAdjustedPosition(originalPosition);
    }

    public int getOriginalPosition(int adjustedPosition) {
        return mOxAdPlacer.getOriginalPosition(adjustedPosition);
    }

    public void setLookAhead(int lookAhead) {
        mLookAhead = lookAhead;
    }

    public void destroy() {
        try {
            // Exceptions from unregistering, such as on a repeated destroy, are ignored so the
            // placer and tracker are still released.
            mOriginalAdapter.unregisterDataSetObserver(mDataSetObserver);
        } catch (Exception ignore) {
        }

        mOxAdPlacer.destroy();
        if (mViewVisibilityTracker != null) {
            mViewVisibilityTracker.clear();
        }
    }

    /**
     * Placeholder item for ad rows; it carries no data.
     */
    private static class AdData {
    }

    /**
     * Passes the wrapped adapter's notifications on to this adapter's own observers, such as the
     * ListView. Ad slots are not shifted here.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetInvalidated();
        }
    }
}
