package com.ixbenex.ads;

import android.os.SystemClock;

/**
 * Storing operation time arround entity object
 */
class TimestampWrapper<T> {
    final T mInstance;
    long mCreatedTimestamp; // in milliseconds

    TimestampWrapper(final T instance) {
        mInstance = instance;
        // Uptime clock, the same one dequeueAd compares against.
        mCreatedTimestamp = SystemClock.uptimeMillis();
    }
}
