/*
 * Writes and reads single typed values in SharedPreferences, either in the app's default file or
 * in a named file. The put methods pick the editor call from the runtime type of the value. The
 * get methods pick the getter from the runtime type of the default, so a value has to be read back
 * with a default of the same boxed type it was written with. Writes go through apply, which
 * updates memory at once and persists asynchronously.
 */
package call.recorder.callrecorder.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	/*
	 * save basic types to shared preferences
	 */
	public static void putValue(Context context, String key, Object value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Checks run in this order: String, Integer, Boolean, Float, Long. Any other non-null
		// object is stored as its toString(). A null value writes nothing, but apply still runs,
		// so an existing entry stays as it was.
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
		} else if (value != null) {
			// object that not is basics type , need to convert to string content.
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	/*
	 * save basic types to shared preferences
	 */
	public static void putValue(Context context, String PREFERENCE_NAME, String key, Object value) {
		// Mode 0 is Context.MODE_PRIVATE; the same type dispatch as in the default-file overload
		// applies here.
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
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
		} else if (value != null) {
			// object that not is basics type , need to convert to string content.
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	/*
	 * get basic types from shared preferences
	 */
	public static Object getValue(Context context, String key, Object defValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Example: getValue(ctx, "k", 0L) returns a Long. A null default or one of an unsupported
		// type returns null without reading, so callers that cast and unbox the result must pass a
		// non-null default.
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		return null;
	}

	/*
	 * get basic types from shared preferences
	 */
	public static Object getValue(Context context, String PREFERENCE_NAME, String key, Object defValue) {
		// This is the named-file version of the getter above. If a key was written as one type and
		// is read with a default of another type, SharedPreferences throws ClassCastException, and
		// nothing here catches it.
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, 0);
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		return null;
	}

	/**
	 * remove key from shared preferences.
	 */
	public static void removeValue(Context context, String key) {
		// Removes the key from the default file only, not from files written through the
		// named-file overloads; apply makes the removal on disk asynchronous.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key).apply();
	}

}
