// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient
// (play-services-auth, not served): the sign-in intent leads to the stand-in screen
// internal.SignInHubActivity; signOut and revokeAccess forget the stored account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope scope : options.scopes) {
            scopes[i++] = scope.getScopeUri();
        }
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.setAction(SignInHubActivity.ACTION_SIGN_IN);
        intent.putExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
        intent.putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        Storage.getInstance(context).clear();
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        Storage.getInstance(context).clear();
        return Tasks.forResult(null);
    }
}
