// Stand-in for the Google HTTP Client's com.google.api.client.util.DateTime (google-http-client): a point in
// time as Drive reports it (createdTime, modifiedTime), written as RFC 3339 in UTC.
package com.google.api.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTime {

    private final long value;

    public DateTime(long value) {
        this.value = value;
    }

    /** Milliseconds since the epoch. */
    public long getValue() {
        return value;
    }

    public String toStringRfc3339() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(value));
    }

    @Override
    public String toString() {
        return toStringRfc3339();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateTime && ((DateTime) o).value == value;
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }
}
