// Part of the stand-in for Play services' Google Sign-In (play-services-auth, not served): keeps the
// signed-in account's fields in the SharedPreferences file com.google.android.gms.signin, as the real
// com.google.android.gms.auth.api.signin.internal.Storage keeps its account.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class Storage {

    private static final String PREFS = "com.google.android.gms.signin";

    private final SharedPreferences prefs;

    private Storage(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Storage getInstance(Context context) {
        return new Storage(context);
    }

    /** Stores the fields id, email, displayName, givenName, familyName (strings) and scopes (string array). */
    public void saveDefaultAccount(Bundle account) {
        String[] scopes = account.getStringArray("scopes");
        prefs.edit()
                .putString("id", account.getString("id"))
                .putString("email", account.getString("email"))
                .putString("displayName", account.getString("displayName"))
                .putString("givenName", account.getString("givenName"))
                .putString("familyName", account.getString("familyName"))
                .putStringSet("scopes", scopes == null ? new LinkedHashSet<String>()
                        : new LinkedHashSet<>(Arrays.asList(scopes)))
                .apply();
    }

    /** The stored fields, or null when no account is stored. */
    public Bundle getSavedDefaultAccount() {
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("email", prefs.getString("email", null));
        b.putString("displayName", prefs.getString("displayName", null));
        b.putString("givenName", prefs.getString("givenName", null));
        b.putString("familyName", prefs.getString("familyName", null));
        Set<String> scopes = prefs.getStringSet("scopes", new LinkedHashSet<String>());
        b.putStringArray("scopes", scopes.toArray(new String[0]));
        return b;
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
