// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (play-services-auth, not served): the signed-in user. Here it is made by the stand-in sign-in screen
// (internal.SignInHubActivity) from the system property acr.google.account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Set<Scope> grantedScopes;

    private GoogleSignInAccount(String id, String email, String displayName, String givenName,
                                String familyName, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    /** Reads the fields that internal.SignInHubActivity writes (see internal.Storage); null when absent. */
    static GoogleSignInAccount fromBundle(Bundle b) {
        if (b == null || b.getString("id") == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        String[] uris = b.getStringArray("scopes");
        if (uris != null) {
            for (String uri : uris) {
                scopes.add(new Scope(uri));
            }
        }
        return new GoogleSignInAccount(b.getString("id"), b.getString("email"), b.getString("displayName"),
                b.getString("givenName"), b.getString("familyName"), scopes);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /** No photo in this stand-in. */
    public Uri getPhotoUrl() {
        return null;
    }

    /** The account of the e-mail, or null when the e-mail was not requested. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
