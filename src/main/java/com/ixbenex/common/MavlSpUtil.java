/*
 * Singleton over one private SharedPreferences file named "mavl_sp_file" that stores and reads
 * typed values by key. The preferences come from the context held by MavlSdkManager and are kept
 * behind a WeakReference. Each public method fetches them through getPreferences and does nothing,
 * or returns null or false, when none are available. put and get pick the typed SharedPreferences
 * method from the runtime type of the value or default, so the default passed to get decides how a
 * key is read.
 */
package com.ixbenex.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class MavlSpUtil {
    private static final String MAVL_SP_FILE = "mavl_sp_file";

    /**
     * The reference is rebuilt only while this field is null. If the reference has been cleared,
     * get() yields null, and callers treat that like a missing context.
     */
    private WeakReference<SharedPreferences> mSharedPreferences;

    private static class MavlSpUtilHolder {
        private final static MavlSpUtil INSTANCE = new MavlSpUtil();
    }

    /**
     * The context is read once; if the SDK is not initialized by first use, the reference stays
     * null until a later call finds the SDK initialized.
     */
    MavlSpUtil() {
        Context context = MavlSdkManager.getInstance().getContext();

        if (context == null) {
            return;
        }

        mSharedPreferences = new WeakReference<>(context.getSharedPreferences(MAVL_SP_FILE, Context.MODE_PRIVATE));
    }

    public final static MavlSpUtil getInstance() {
        return MavlSpUtilHolder.INSTANCE;
    }

    private SharedPreferences getPreferences() {
        // Covers the case where the constructor ran before MavlSdkManager had a context. The first
        // call after a context exists creates the reference, and it is kept from then on.
        if (mSharedPreferences == null) {
            Context context = MavlSdkManager.getInstance().getContext();
            if (context == null) {
                return null;
            }
            mSharedPreferences = new WeakReference<>(context.getSharedPreferences(MAVL_SP_FILE, Context.MODE_PRIVATE));
        }
        return mSharedPreferences.get();
    }

    public void put(String key, Object value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        // Types are tested in this order. A value of any other type, including null, returns
        // without writing anything.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            // The cast is unchecked, so the element type of the set is not verified here.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            return;
        }

        // apply updates the in-memory values at once and writes to disk in the background,
        // reporting no failure.
        editor.apply();
    }

    public Object get(String key, Object defaultObject) {
        SharedPreferences preferences = getPreferences();

        if (preferences == null) {
            return null;
        }

        // For example, get("k", 0) calls getInt and returns an Integer. If "k" was stored as a
        // String, SharedPreferences throws ClassCastException instead of returning the default.
        if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set) {
            return preferences.getStringSet(key, (Set<String>) defaultObject);
        }

        // A null default or an unsupported type returns null even when the key exists.
        return null;
    }

    public void remove(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }

        preferences.edit().remove(key).apply();
    }

    public void clear() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }

        preferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        SharedPreferences preferences = getPreferences();

        if (preferences == null) {
            return false;
        }

        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        SharedPreferences preferences = getPreferences();

        if (preferences == null) {
            return null;
        }

        // Returns every stored entry, or null when no preferences are available.
        return preferences.getAll();
    }
}
