package com.calldorado;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the phone around the caller-ID SDK (its contacts and call log) and its host's calls. */
public final class SdkHost {

    private static final String[] SINGLETONS = {"com.calldorado.android.CalldoradoApplication", "common.WicHandler",
            "com.calldorado.android.ad.interstitial.InterstitialManager", "com.calldorado.android.XMLAttributes",
            "com.calldorado.android.ui.CardViews.CallLogDbHelper", "com.calldorado.android.ui.CardViews.NewsDatabase",
            "localization.LocalizedStrings"};

    private SdkHost() {
    }

    /** The SDK keeps one instance per process; each test has a process (Application) of its own. */
    public static Application start() {
        try {
            for (String name : SINGLETONS) {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Phone.db = SQLiteDatabase.create(null);
        Phone.db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        Phone.db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER, duration TEXT)");
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        Phone.db.insert("phones", null, values);
    }

    public static void addCall(String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", "42");
        Phone.db.insert("calls", null, values);
    }

    /** Delivers the broadcast to the receivers the manifest declares for it, as Android does. */
    public static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        deliver(intent);
    }

    /** The texts shown in the view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view in the tree that shows this text. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control that shows this text: the view itself or the nearest clickable parent. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The phone's contacts (com.android.contacts) and call log (call_log), in one database. */
    public static class Phone extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                return db.query("calls", projection, selection, args, null, null, sortOrder);
            }
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                return db.query("phones", projection, "data1 = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
