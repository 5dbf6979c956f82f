// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig
// (firebase-config, not served): answers from the defaults the app sets (a Map, or a defaults XML resource
// <defaultsMap><entry><key/><value/></entry>... read through the FirebaseApp's Context). There is no
// server: fetch, fetchAndActivate and activate complete successfully and bring no new values. The getters
// convert like the real ones; a missing or unconvertible value gives "", 0, 0.0 or false.
// Both the current API (setDefaultsAsync, fetchAndActivate) and the older one the ad SDK calls
// (setDefaults, setConfigSettings, fetch(long), activateFetched) are here, as in Remote Config 19.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static final Map<FirebaseApp, FirebaseRemoteConfig> INSTANCES = new WeakHashMap<>();

    private final Context context;
    /** Activated values: none ever come here, as no fetch brings values. */
    private final Map<String, String> activated = new HashMap<>();
    private Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** Throws IllegalStateException before FirebaseApp.initializeApp. */
    public static FirebaseRemoteConfig getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseRemoteConfig getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseRemoteConfig config = INSTANCES.get(app);
            if (config == null) {
                config = new FirebaseRemoteConfig(app.getApplicationContext());
                INSTANCES.put(app, config);
            }
            return config;
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    @Deprecated
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        setConfigSettingsAsync(settings);
    }

    /** Replaces the defaults; each value is kept as its string (byte[] as UTF-8 text). */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            Object v = e.getValue();
            strings.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v, java.nio.charset.Charset.forName("UTF-8"))
                    : String.valueOf(v));
        }
        synchronized (this) {
            this.defaults = strings;
        }
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of the defaults XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> strings = readDefaultsXml(resourceId);
        synchronized (this) {
            this.defaults = strings;
        }
        return Tasks.forResult(null);
    }

    @Deprecated
    public void setDefaults(Map<String, Object> defaults) {
        setDefaultsAsync(defaults);
    }

    /** Completes successfully; no values come, so nothing is waiting to be activated. */
    @Deprecated
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** False: there are no fetched values to activate. */
    @Deprecated
    public boolean activateFetched() {
        return false;
    }

    /** Completes with false: there are no fetched values to activate. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        return activate();
    }

    public String getString(String key) {
        String v = value(key);
        return v != null ? v : DEFAULT_VALUE_FOR_STRING;
    }

    public long getLong(String key) {
        for (String v : candidates(key)) {
            try {
                return Long.valueOf(v);
            } catch (NumberFormatException ignored) {
                // falls to the next source, as the real one does
            }
        }
        return DEFAULT_VALUE_FOR_LONG;
    }

    public double getDouble(String key) {
        for (String v : candidates(key)) {
            try {
                return Double.valueOf(v);
            } catch (NumberFormatException ignored) {
                // falls to the next source, as the real one does
            }
        }
        return DEFAULT_VALUE_FOR_DOUBLE;
    }

    public boolean getBoolean(String key) {
        for (String v : candidates(key)) {
            if (TRUE_REGEX.matcher(v).matches()) {
                return true;
            }
            if (FALSE_REGEX.matcher(v).matches()) {
                return false;
            }
        }
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    private synchronized String value(String key) {
        String v = activated.get(key);
        return v != null ? v : defaults.get(key);
    }

    /** The activated value, then the default, where present. */
    private synchronized String[] candidates(String key) {
        String a = activated.get(key);
        String d = defaults.get(key);
        if (a != null && d != null) {
            return new String[]{a, d};
        }
        if (a != null) {
            return new String[]{a};
        }
        return d != null ? new String[]{d} : new String[0];
    }

    /** Reads <entry><key>k</key><value>v</value></entry> pairs; an entry lacking either is left out. */
    private Map<String, String> readDefaultsXml(int resourceId) {
        Map<String, String> result = new HashMap<>();
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            result.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            android.util.Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            parser.close();
        }
        return result;
    }
}
