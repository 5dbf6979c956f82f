/*
 * Reads and writes typed values in the private preference file "base_sp_file" through a singleton.
 * The preferences are fetched once, in the constructor, from AdSdkManager's context. If that
 * context is not yet set when getInstance is first called, or the weak reference is later cleared,
 * every method returns null or false or does nothing. get and put choose the typed
 * SharedPreferences call from the runtime class of the value.
 */
package com.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class AdSdkSpUtil {
    /**
     * Starts as an empty reference so every method can call get() on it without a null check when
     * no context was available.
     */
    private WeakReference<SharedPreferences> mSharedPreferences = new WeakReference<>(null);
    private static final String SDK_SP_FILE = "base_sp_file";

    private static class AdSdkSpUtilHolder {
        private static final AdSdkSpUtil INSTANCE = new AdSdkSpUtil();
    }

    AdSdkSpUtil() {
        Context context = AdSdkManager.getInstance().getContext();
        if (context != null) {
            mSharedPreferences = new WeakReference<>(context.getSharedPreferences(SDK_SP_FILE, Context.MODE_PRIVATE));
        }
    }

    public static final AdSdkSpUtil getInstance() {
        return AdSdkSpUtilHolder.INSTANCE;
    }

    public void clear() {
        SharedPreferences sp = mSharedPreferences.get();
        if (sp == null) return;
        sp.edit().clear().apply();
    }

    public boolean contains(String key) {
        SharedPreferences sp = mSharedPreferences.get();
        return sp != null && sp.contains(key);
    }

    /**
     * The default decides the type read: for example, get("count", 0) calls getInt and returns an
     * Integer. A null or unsupported default returns null, and a key stored under another type
     * makes the getter throw ClassCastException.
     */
    public Object get(String key, Object defaultObject) {
        SharedPreferences sp = mSharedPreferences.get();
        if (sp == null) return null;
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defaultObject);
        }

        return null;
    }

    public Map<String, ?> getAll() {
        SharedPreferences sp = mSharedPreferences.get();
        if (sp == null) return null;
        return sp.getAll();
    }

    public SharedPreferences getSp() {
        SharedPreferences sp = mSharedPreferences.get();
        if (sp != null) return sp;

        return null;
    }

    /**
     * Values of other types, including null and Double, are not written. apply updates memory at
     * once and writes to disk asynchronously.
     */
    public void put(String key, Object object) {
        SharedPreferences sp = mSharedPreferences.get();
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Set) {
            // Unchecked cast: the set's elements must be Strings.
            editor.putStringSet(key, (Set<String>) object);
        } else {
            return;
        }
        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences sp = mSharedPreferences.get();
        if (sp == null) return;
        sp.edit().remove(key).apply();
    }

}
