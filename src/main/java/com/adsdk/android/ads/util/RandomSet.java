/*
 * Keeps the elements in a list sorted by compareTo together with a hash set. Membership checks go
 * through hashing, while iteration, get and the bound searches use the ordered list. Every mutator
 * updates both containers together so their contents stay equal, and the bound searches rely on
 * the list staying in ascending order.
 */
package com.adsdk.android.ads.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.RandomAccess;
import java.util.Set;

public class RandomSet<T extends Comparable<? super T>> implements Set<T>, RandomAccess {
    /**
     * Ascending by compareTo; add inserts at the position lowerBound finds.
     */
    private final ArrayList<T> mArrayList = new ArrayList<>();
    /**
     * Mirrors the list for constant-time contains; equals and hashCode must agree with compareTo
     * for both views to hold the same elements.
     */
    private final HashSet<T> mHashSet = new HashSet<>();

    @Override
    public int size() {
        return mArrayList.size();
    }

    @Override
    public boolean isEmpty() {
        return mArrayList.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return mHashSet.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return mArrayList.iterator();
    }

    @Override
    public Object[] toArray() {
        return mArrayList.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return mArrayList.toArray(array);
    }

    @Override
    public boolean add(T t) {
        if (contains(t)) {
            return false;
        }
        // A value greater than the last is appended without searching, e.g. adding 9 to [1, 4, 7];
        // otherwise it goes in at lowerBound, so adding 5 lands at index 2.
        if (isEmpty() || (t.compareTo(getLast()) > 0)) {
            mArrayList.add(t);
        } else {
            mArrayList.add(lowerBound(t), t);
        }
        return mHashSet.add(t);
    }

    @Override
    public boolean remove(Object t) {
        // indexOf returns -1 for null or absent values, so those leave both containers unchanged.
        int index = indexOf((T) t);
        if (index == -1) {
            return false;
        }
        mArrayList.remove(index);
        return mHashSet.remove(t);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mHashSet.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean addResult = false;
        for (T t : collection) {
            // add runs before the || so every element is tried, even after one has already been
            // added.
            if (add(t) || addResult) {
                addResult = true;
            }
        }
        return addResult;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean removeResult = false;
        // Walks from the end so that removing index i does not shift elements not yet visited.
        for (int i = size() - 1; i >= 0; i--) {
            T t = mArrayList.get(i);
            if (!collection.contains(t)) {
                mArrayList.remove(i);
                mHashSet.remove(t);
                removeResult = true;
            }
        }
        return removeResult;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean removeResult = false;
        for (Object t : collection) {
            if (!removeResult) {
                removeResult = remove(t);
            } else {
                remove(t);
            }
        }
        return removeResult;
    }

    @Override
    public void clear() {
        mArrayList.clear();
        mHashSet.clear();
    }

    public T get(int index) {
        return mArrayList.get(index);
    }

    /**
     * Replaces without reordering, so the caller must pass a value that keeps the list ascending
     * for the binary searches to stay valid.
     */
    public void set(int index, T t) {
        T oldValue = mArrayList.get(index);
        mHashSet.remove(oldValue);
        mArrayList.set(index, t);
        mHashSet.add(t);
    }

    public T removeAt(int index) {
        T t = mArrayList.remove(index);
        mHashSet.remove(t);
        return t;
    }

    public int indexOf(T value) {
        if (value == null || !contains(value)) {
            return -1;
        }
        return lowerBound(value);
    }

    public T getLast() {
        return mArrayList.get(size() - 1);
    }

    /**
     * binarySearch returns -(insertion point) - 1 when the value is absent, so -3 becomes index 2.
     * When found, it steps left past entries that are the same object, then forward one, giving
     * the first matching position.
     */
    public int lowerBound(T value) {
        int index = Collections.binarySearch(mArrayList, value);
        if (index < 0) {
            index = -index - 1;
        } else {
            T valueTemp = get(index);
            while (index >= 0 && valueTemp == get(index)) {
                index--;
            }
            index++;
        }
        return index;
    }

    /**
     * Same as lowerBound when the value is absent; when found, it steps right past entries that
     * are the same object, giving the position just after the match.
     */
    public int upperBound(T value) {
        int index = Collections.binarySearch(mArrayList, value);
        if (index < 0) {
            index = -index - 1;
        } else {
            T valueTemp = get(index);
            while (index < size() && valueTemp == get(index)) {
                index++;
            }
        }
        return index;
    }
}
