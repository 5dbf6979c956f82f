// Stand-in for the Google API Client's
// com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
// (google-api-client-android): the account and scopes a Drive client works for. No token is fetched: the
// local Drive replacement (com.google.api.services.drive.Drive) takes its Context from here.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;
import java.util.Iterator;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;
    private final String scope;
    private Account selectedAccount;

    public GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    /** The scope string is "oauth2:" followed by the scopes joined with spaces, as in the real one. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes == null || !scopes.iterator().hasNext()) {
            throw new IllegalArgumentException("scopes must not be empty");
        }
        StringBuilder sb = new StringBuilder("oauth2:");
        for (Iterator<String> it = scopes.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return new GoogleAccountCredential(context, sb.toString());
    }

    public final Context getContext() {
        return context;
    }

    public final String getScope() {
        return scope;
    }

    public final GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }
}
