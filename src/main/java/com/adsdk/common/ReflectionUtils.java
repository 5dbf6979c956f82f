package com.adsdk.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers for optional plugins and dialogs that may not be bundled: a class lookup and
 * a builder that finds and invokes one method.
 */
public class ReflectionUtils {

    /**
     * True when the class can be loaded.
     */
    public static boolean classFound(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks up a method by name and parameter types on the instance's class (or on the class given
     * to setStatic, for a static call), walking up to the superclasses, and invokes it.
     */
    public static class MethodBuilder {
        private final Object mInstance;
        private final String mMethodName;
        private Class<?> mClass;
        private final List<Class<?>> mParameterClasses = new ArrayList<>();
        private final List<Object> mParameters = new ArrayList<>();
        private boolean mIsAccessible;
        private boolean mIsStatic;

        public MethodBuilder(Object instance, String methodName) {
            mInstance = instance;
            mMethodName = methodName;
            mClass = instance != null ? instance.getClass() : null;
        }

        public <T> MethodBuilder addParam(Class<T> clazz, T parameter) {
            mParameterClasses.add(clazz);
            mParameters.add(parameter);
            return this;
        }

        public MethodBuilder setAccessible() {
            mIsAccessible = true;
            return this;
        }

        public MethodBuilder setStatic(Class<?> clazz) {
            mIsStatic = true;
            mClass = clazz;
            return this;
        }

        public Object execute() throws Exception {
            Class<?>[] classArray = mParameterClasses.toArray(new Class<?>[0]);
            Method method = null;
            for (Class<?> current = mClass; current != null && method == null; current = current.getSuperclass()) {
                try {
                    method = current.getDeclaredMethod(mMethodName, classArray);
                } catch (NoSuchMethodException e) {
                    // try the superclass
                }
            }
            if (method == null) {
                throw new NoSuchMethodException(mClass + "." + mMethodName);
            }
            if (mIsAccessible) {
                method.setAccessible(true);
            }
            Object[] parameters = mParameters.toArray();
            return method.invoke(mIsStatic ? null : mInstance, parameters);
        }
    }
}
