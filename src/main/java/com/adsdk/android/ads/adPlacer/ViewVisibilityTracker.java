/*
 * Tracks which of a set of registered views are currently shown and reports the lowest and highest
 * index among them. Every pre-draw pass of the host view's tree, and every addView, requests a
 * check. The check runs 100 ms later on the handler, and at most one is pending at a time. It
 * scans the tracked views under the shared lock and passes the index range to the listener.
 * clear() detaches it from the tree.
 */
package com.adsdk.android.ads.adPlacer;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewVisibilityTracker {

    private final WeakReference<View> mViewWeakReference;
    /**
     * Keys are held weakly, so a view collected elsewhere drops out even without removeView; the
     * value is the index reported back.
     */
    private final WeakHashMap<View, Integer> mTrackViews = new WeakHashMap<>();
    private final Handler mHandler;
    private final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    /**
     * Lock shared by addView, removeView and the delayed scan over mTrackViews.
     */
    private final Object mObject = new Object();

    private VisibilityTrackerListener mVisibilityTrackerListener;
    /**
     * Coalesces requests: while true, further pre-draws and adds are ignored until the pending
     * check starts.
     */
    private boolean mIsVisibilityScheduled = false;

    public interface VisibilityTrackerListener {
        void onVisibilityChanged(final int firstVisiblePosition, final int lastVisiblePosition);
    }

    public ViewVisibilityTracker(final View view) {
        mViewWeakReference = new WeakReference<View>(view);
        // Created on the constructing thread's Looper, so checks run on that thread, which must
        // have a Looper.
        mHandler = new Handler();

        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    scheduleVisibilityCheck();
                    // Returning true lets the draw proceed; the listener only observes.
                    return true;
                }
            };
            viewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);
        } else {
            // Null when the observer is already dead, which makes clear() skip removal.
            mOnPreDrawListener = null;
        }
    }

    public void clear() {
        mVisibilityTrackerListener = null;

        final View view = mViewWeakReference.get();
        if (view != null) {
            final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive() && mOnPreDrawListener != null) {
                viewTreeObserver.removeOnPreDrawListener(mOnPreDrawListener);
            }
            mViewWeakReference.clear();
        }
    }

    public void setVisibilityTrackerListener(final VisibilityTrackerListener visibilityTrackerListener) {
        mVisibilityTrackerListener = visibilityTrackerListener;
    }

    public void addView(final View view, final int index) {
        synchronized (mObject) {
            mTrackViews.put(view, index);
            scheduleVisibilityCheck();
        }
    }

    public void removeView(final View view) {
        synchronized (mObject) {
            mTrackViews.remove(view);
        }
    }

    private void scheduleVisibilityCheck() {
        if (mIsVisibilityScheduled) {
            return;
        }

        mIsVisibilityScheduled = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mObject) {
                    mIsVisibilityScheduled = false;
                    // -1 marks "none visible"; if no tracked view passes isVisible, the listener
                    // receives (-1, -1).
                    int firstVisiblePosition = -1;
                    int lastVisiblePosition = -1;

                    for (Map.Entry<View, Integer> entry : mTrackViews.entrySet()) {
                        if (isVisible(entry.getKey())) {
                            final int index = entry.getValue();
                            // The first visible view seeds both ends; for example, visible indices
                            // 3, 7, 5 give first 3 and last 7.
                            if (firstVisiblePosition == -1 && lastVisiblePosition == -1) {
                                firstVisiblePosition = index;
                                lastVisiblePosition = index;
                            } else {
                                firstVisiblePosition = Math.min(firstVisiblePosition, entry.getValue());
                                lastVisiblePosition = Math.max(lastVisiblePosition, entry.getValue());
                            }
                        }
                    }

                    // Copied to a local so that the null check and the call both use the same
                    // value.
                    final VisibilityTrackerListener visibilityTrackerListener = mVisibilityTrackerListener;
                    if (visibilityTrackerListener != null) {
                        visibilityTrackerListener.onVisibilityChanged(firstVisiblePosition, lastVisiblePosition);
                    }
                }
            }
        }, 100L);
    }

    private boolean isVisible(final View view) {
        // Checks only the visibility flag and attachment to a parent, not on-screen bounds.
        return view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null;
    }
}
