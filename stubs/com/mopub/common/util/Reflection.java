// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 5.x, retired), not rebuilt here:
// creates a custom event (or other plug-in) from its class name, as MoPub does with the class names
// its ad server sends; the empty constructor may be package-private.
package com.mopub.common.util;

import com.mopub.common.Preconditions;

import java.lang.reflect.Constructor;

public class Reflection {

    public static <T> T instantiateClassWithEmptyConstructor(String className, Class<? extends T> superclass)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            java.lang.reflect.InvocationTargetException, InstantiationException {
        Preconditions.checkNotNull(className);
        Preconditions.checkNotNull(superclass);
        Class<? extends T> clazz = Class.forName(className).asSubclass(superclass);
        Constructor<? extends T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
