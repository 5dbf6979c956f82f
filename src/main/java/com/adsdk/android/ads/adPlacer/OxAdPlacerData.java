/*
 * Keeps the list slots reserved for ads and the native ad helpers placed into them, and converts
 * between item positions of the wrapped data and row positions in the combined list. Slots are
 * built once from the settings in the constructor; after that, insert, remove and move shift them
 * as content items change, and moveAdHelper carries any placed helper along to its new slot. The
 * visible range set by updateFillablePositions bounds the search in getFillablePosition. placeAd,
 * remove and clear keep the helper map and the filled set in step.
 */
package com.adsdk.android.ads.adPlacer;

import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.util.AdSdkLog;
import com.adsdk.android.ads.util.RandomSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class OxAdPlacerData {
    /**
     * Ad slots as row positions in the combined list, read and rewritten by index in insert and
     * remove; getOriginalPosition tests adjusted positions against it.
     */
    private final RandomSet<Integer> mAdPositions;
    /**
     * Slots that currently hold a helper; every method that changes mAdHelperMap changes this set
     * the same way, so it matches the map's keys.
     */
    private final TreeSet<Integer> mFilledPositionSet;
    // maps original ad positions to their ad helpers.
    private final Map<Integer, OxNativeAdHelper> mAdHelperMap;
    /**
     * Range set by updateFillablePositions; both fields are 0 until then, and -1 in either one
     * disables filling.
     */
    private int mStart;
    private int mEnd;

    public OxAdPlacerData(final OxAdPlacerSettings settings) {
        mAdPositions = new RandomSet<Integer>();
        mFilledPositionSet = new TreeSet<Integer>();
        mAdHelperMap = new HashMap<Integer, OxNativeAdHelper>();
        init(settings);
    }

    private void init(final OxAdPlacerSettings settings) {
        // Position checks
        if (!settings.hasValidPositioning()) {
            AdSdkLog.d("OxAdPlacerData", "No positioning info was provided with " +
                    "ad placer settings. You must set at least (1) one or more fixed " +
                    "positions or (2) a repeating interval greater than or equal to 2 for the " +
                    "ad placer to determine where to position ads.");
            return;
        }

        // Fixed slots are taken first, and the repeating slots continue on from the last entry.
        mAdPositions.addAll(settings.getFixedPositions());
        if (settings.isRepeatingEnabled()) {
            // Without fixed positions the first ad goes to index (interval - 1);
            // further ads follow every interval until the max ad count is reached.
            final int interval = settings.getRepeatingInterval();
            if (mAdPositions.isEmpty()) {
                mAdPositions.add(interval - 1);
            }

            // Example with no fixed slots, interval 5 and max count 3: 4 is added, then 9 and 14,
            // and the loop stops once the size reaches 3. If there are already at least max count
            // fixed slots, no repeating slot is added.
            int lastAdPosition = mAdPositions.getLast();
            while (true) {
                lastAdPosition += interval;
                if (mAdPositions.size() >= settings.getMaxAdCount()) break;
                mAdPositions.add(lastAdPosition);
            }
        }
    }

    public boolean isAdPosition(int position) {
        return mAdPositions.contains(position);
    }

    // For calculating AdjustedPosition.
    private int countAdsBefore(int position, boolean allAds) {
        // upperBound gives the starting count, which is returned unchanged when allAds is set
        // because getOriginalPosition passes a row position. Otherwise position is an item index,
        // and each further slot at or before position + adjustment pushes the item one row down.
        // Example with ads at 2 and 5 and item 4 starting at 1: 4 + 1 >= 5 raises the count to 2,
        // and with no slots left the result is adjusted row 6.
        int adjustment = mAdPositions.upperBound(position);
        if (!allAds) {
            while (adjustment < mAdPositions.size()
                    && position + adjustment >= mAdPositions.get(adjustment)) {
                ++adjustment;
            }
        }
        return adjustment;
    }

    public boolean isFilledPosition(int position) {
        return mFilledPositionSet.contains(position);
    }

    public OxNativeAdHelper getNativeAd(int position) {
        return mAdHelperMap.get(position);
    }

    // Find the smallest index that could be filled
    // In the range [mStart, mEnd]
    public int getFillablePosition() {
        // Returns the first unfilled ad slot within the range, or -1 if there is none.
        int s = mStart, e = mEnd;
        if (s != -1 && e != -1) {
            for (int i = s; i <= e; ++i) {
                if (isAdPosition(i) && !isFilledPosition(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Collection<Integer> getFilledPositions() {
        return new TreeSet<Integer>(mFilledPositionSet);
    }

    public void updateFillablePositions(int startIndex, int endIndex) {
        mStart = startIndex;
        mEnd = endIndex;
    }

    // Returns a copied set excluding this position.
    public Collection<Integer> getTrailingAds(int position) {
        // A copy, so it stays valid after the filled set changes, for example when it is passed to
        // remove(Collection).
        return new TreeSet<Integer>(mFilledPositionSet.tailSet(position, false));
    }

    public void placeAd(OxNativeAdHelper helper, int position) {
        // Replaces any helper already placed in that slot.
        mAdHelperMap.put(position, helper);
        mFilledPositionSet.add(position);
    }

    public void clear() {
        // Only helpers are dropped; the slots stay, so ads can be placed into them again.
        mAdHelperMap.clear();
        mFilledPositionSet.clear();
    }

    public void remove(Collection<Integer> positions) {
        for (Integer position : positions) {
            mAdHelperMap.remove(position);
            mFilledPositionSet.remove(position);
        }
    }

    public int getAdjustedCount(int originalCount) {
        // Only slots before the last item's row are counted. With ads at 2 and 5 and 3 items, the
        // result is 3 + 1 = 4 rows, and slot 5 lies past the end.
        if (originalCount == 0) return 0;
        return originalCount + countAdsBefore(originalCount - 1, false);
    }

    public int getAdjustedPosition(final int position) {
        return position + countAdsBefore(position, false);
    }

    public int getOriginalPosition(final int adjustedPosition) {
        // Ad rows have no item in the wrapped data, so they map to -1.
        return isAdPosition(adjustedPosition) ? -1 :
                adjustedPosition - countAdsBefore(adjustedPosition, true);
    }

    public void insert(final int originalPosition) {
        // Every slot from lowerBound's index onward moves down one row. The loop runs backwards so
        // that with neighbouring slots such as 3 and 4, slot 4 moves to 5 before slot 3's helper
        // is written onto 4.
        int i = mAdPositions.lowerBound(originalPosition);

        for (int j = mAdPositions.size() - 1; j >= i; --j) {
            final int originalAdPosition = mAdPositions.get(j);
            final int newAdPosition = originalAdPosition + 1;
            moveAdHelper(originalAdPosition, newAdPosition);
            mAdPositions.set(j, newAdPosition);
        }
    }

    public void remove(final int originalPosition) {
        int i = mAdPositions.lowerBound(originalPosition);
        // A slot at exactly this position loses its helper and its entry; removeAt(i) relies on
        // lowerBound returning that slot's index. The later slots then shift up in forward order,
        // so 5 moves to 4 before 6 moves to 5.
        if (isAdPosition(originalPosition)) {
            mAdHelperMap.remove(originalPosition);
            mFilledPositionSet.remove(originalPosition);
            mAdPositions.removeAt(i);
        }
        for (int j = i; j < mAdPositions.size(); ++j) {
            final int originalAdPosition = mAdPositions.get(j);
            final int newAdPosition = originalAdPosition - 1;
            moveAdHelper(originalAdPosition, newAdPosition);
            mAdPositions.set(j, newAdPosition);
        }
    }

    public void move(int from, int to) {
        // The target is read after the removal has already shifted the slots.
        remove(from);
        insert(to);
    }

    // move Ad Helper given original position.
    private void moveAdHelper(int originalPosition, int originalDestPosition) {
        // The helper is copied to the new key before the old key is removed. A slot without a
        // helper leaves both collections unchanged.
        if (mAdHelperMap.containsKey(originalPosition)) {
            mAdHelperMap.put(originalDestPosition, mAdHelperMap.get(originalPosition));
            mFilledPositionSet.add(originalDestPosition);

            mAdHelperMap.remove(originalPosition);
            mFilledPositionSet.remove(originalPosition);
        }
    }
}
