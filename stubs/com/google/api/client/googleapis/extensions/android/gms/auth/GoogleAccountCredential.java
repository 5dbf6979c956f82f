// Stand-in for the Google API Client's
// com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
// (google-api-client-android): the account and scopes a Drive client works for. No token is fetched, so
// neither is kept: the local Drive replacement (com.google.api.services.drive.Drive) takes its Context
// from here.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes == null || !scopes.iterator().hasNext()) {
            throw new IllegalArgumentException("scopes must not be empty");
        }
        return new GoogleAccountCredential(context);
    }

    public final Context getContext() {
        return context;
    }

    public final GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        return this;
    }
}
