/*
 * Wraps an object with its SystemClock.uptimeMillis creation time and orders wrappers oldest
 * first.
 */
package com.adsdk.ads;

import android.os.SystemClock;

class TimestampWrapper<T> implements Comparable<TimestampWrapper> {
    final T mInstance;
    long mCreatedTimestamp;

    TimestampWrapper(T instance) {
        mInstance = instance;
        mCreatedTimestamp = SystemClock.uptimeMillis();
    }

    @Override
    public int compareTo(TimestampWrapper another) {
        return (int) (this.mCreatedTimestamp - another.mCreatedTimestamp);
    }
}
