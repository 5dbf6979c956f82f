/*
 * Wraps the Firebase Remote Config instance in a lazily created singleton. Construction applies
 * settings, loads default values merged from an asset XML and an XML resource, then starts a
 * fetch, so the defaults are in place before fetched values arrive. Fetch results go to a single
 * listener with a null spec: onPreLoad right after the fetch is requested, then onUpdateSuccess
 * after the fetched values are activated, or onUpdateFailed with UNSPECIFIED. The first fetch runs
 * inside the constructor, before setListener can be called, so its onPreLoad reaches no listener.
 */
package com.adsdk.common.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import com.a.a.a.R;
import com.adsdk.common.AdSdkManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdSdkFbRemoteConfig {

    private static final String TAG = "AdSdkFbRemoteConfig";
    private static AdSdkFbRemoteConfig sInstance = null;
    /**
     * Passed to fetch as the cache expiration in seconds, so one hour.
     */
    private static final long CACHE_EXPIRATION = 3600;

    private FbConfigListener mListener;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    interface FbConfigListener {
        void onPreLoad(String spec, Object object);
        void onUpdateFailed(String spec, AdSdkConfigErrorCode errorCode);
        void onUpdateSuccess(String spec, Object object);
    }

    private AdSdkFbRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        try {
            setDefaultValue();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        fetchConfig();
    }

    static AdSdkFbRemoteConfig getInstance() {
        if(sInstance == null) {
            sInstance = new AdSdkFbRemoteConfig();
        }

        return sInstance;
    }

    /**
     * Parses key/value entries from a remote config defaults XML stream.
     * */
    private void parseRemoteConfig (Map<String, Object> map, InputStream inputStream) throws IOException, XmlPullParserException {
        // Expects entries shaped <entry><key>k</key><value>v</value></entry> and stores each value
        // as a String; a later entry with the same key overwrites the earlier one.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType;
        eventType = parser.getEventType();
        String currentLabel = null;
        String fbKeyStr = null;
        String fbValStr = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentLabel = parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    // Clearing the label here keeps whitespace text after </key> or </value> from
                    // overwriting the captured key or value.
                    currentLabel = null;
                    if (parser.getName().equals("entry")) {
                        // An entry missing its key or value is skipped, but the half it did have
                        // is kept and may pair with the next entry.
                        if (fbKeyStr != null && fbValStr != null) {
                            map.put(fbKeyStr, fbValStr);
                            fbKeyStr = null;
                            fbValStr = null;
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    if ("key".equals(currentLabel))
                        fbKeyStr = parser.getText();
                    else if ("value".equals(currentLabel))
                        fbValStr = parser.getText();
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Reads the same entry format as parseRemoteConfig from a compiled XML resource. It returns
     * without a context, and on a parse error it keeps the entries already read.
     */
    private void loadSdkData(Map<String, Object> map, int rid) {
        Context context = AdSdkManager.getInstance().getContext();
        if (context == null) return;

        XmlResourceParser xmlResParser = context.getResources().getXml(rid);
        try {
            int eventType = xmlResParser.getEventType();
            String currentLabel = null;
            String key = null, val = null;

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentLabel = xmlResParser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        currentLabel = null;
                        if (xmlResParser.getName().equals("entry")) {
                            if (key != null && val != null) {
                                map.put(key, val);
                                key = null; val = null;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if ("key".equals(currentLabel))
                            key = xmlResParser.getText();
                        else if ("value".equals(currentLabel))
                            val = xmlResParser.getText();
                        break;
                    default:
                        break;
                }
                eventType = xmlResParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(xmlResParser != null) {
                xmlResParser.close();
            }
        }
    }

    /**
     * Asset entries go into the map first and resource entries second, so the resource wins for a
     * key found in both. A missing asset file is caught, and then only the resource is used.
     * Defaults are set even when the map ends up empty.
     */
    private void setDefaultValue() throws IOException {
        Context context = AdSdkManager.getInstance().getContext();
        if (context == null) return;

        InputStream inputStream = null;
        Map<String, Object> defaults = new HashMap<>();
        try {
            inputStream = context.getResources().getAssets().open("firebase_remote_config_defaults.xml");
            if(inputStream != null) {
                parseRemoteConfig(defaults, inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                inputStream.close();
            }
        }

        inputStream = null;
        try {
            loadSdkData(defaults, R.xml.remote_firebase_config);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                inputStream.close();
            }
        }

        mFirebaseRemoteConfig.setDefaults(defaults);
    }

    /**
     * Fetch config from google firebase remote config.
     * */
    void fetchConfig() {
        Log.d(TAG, "fetchConfig()");
        mFirebaseRemoteConfig.fetch(CACHE_EXPIRATION)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values are activated before the listener hears of success, so
                        // values read in that callback are the new ones.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Remote Config Fetch Succeeded");
                            mFirebaseRemoteConfig.activateFetched();

                            if(mListener != null) {
                                mListener.onUpdateSuccess(null, null);
                            }
                        } else {
                            if(mListener != null) {
                                mListener.onUpdateFailed(null,AdSdkConfigErrorCode.UNSPECIFIED);
                            }
                            Log.d(TAG, "Remote Config Fetch failed");
                        }
                    }
                });

        // Fires as soon as the fetch is requested, before it completes, so listeners can use the
        // values already active in the meantime.
        if(mListener != null) {
            mListener.onPreLoad(null, null);
        }
    }

    /**
     * Gives package code direct access to the same Firebase instance used here.
     */
    FirebaseRemoteConfig getRemoteConfigRef() {
        return mFirebaseRemoteConfig;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    void setListener(FbConfigListener listener) {
        mListener = listener;
    }
}
