// Stand-in for Play services' sign-in screen com.google.android.gms.auth.api.signin.internal.SignInHubActivity
// (play-services-auth, not served): shows nothing and finishes at once with RESULT_OK, signed in as the
// e-mail of the system property acr.google.account (default user@example.com), granted the scopes asked
// for. The account is kept (Storage) for GoogleSignIn.getLastSignedInAccount.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String email = System.getProperty("acr.google.account", "user@example.com");
        String name = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;

        Bundle account = new Bundle();
        // A stable numeric id per e-mail, like Google's account ids.
        account.putString("id", String.valueOf(email.toLowerCase().hashCode() & 0x7fffffffL));
        if (request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            account.putString("email", email);
        }
        account.putString("displayName", name);
        account.putString("givenName", name);
        String[] scopes = request.getStringArrayExtra(EXTRA_SCOPES);
        account.putStringArray("scopes", scopes != null ? scopes : new String[0]);

        Storage.getInstance(this).saveDefaultAccount(account);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        finish();
    }
}
