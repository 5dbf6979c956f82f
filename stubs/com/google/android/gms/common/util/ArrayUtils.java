// Stand-in for Play services' com.google.android.gms.common.util.ArrayUtils (play-services-basement, not
// served): the array helper the app calls.
package com.google.android.gms.common.util;

import java.util.ArrayList;
import java.util.Collections;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** A new mutable list of the array's elements in order; an empty list for a null array. */
    public static <T> ArrayList<T> toArrayList(T[] values) {
        ArrayList<T> list = new ArrayList<>(values == null ? 0 : values.length);
        if (values != null) {
            Collections.addAll(list, values);
        }
        return list;
    }
}
