// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, not
// served): no Google account service here. The sign-in intent opens internal.SignInHubActivity, which
// signs in at once as the e-mail of the system property acr.google.account (default user@example.com) and
// keeps the account (internal.Storage) until signOut or revokeAccess.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account kept by the last sign-in, or null when none or after signOut/revokeAccess. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.fromBundle(Storage.getInstance(context).getSavedDefaultAccount());
    }

    /**
     * The account in a sign-in result. A null intent or one without an account gives a failed task with an
     * ApiException (status 8, internal error), like the real one.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : GoogleSignInAccount.fromBundle(data.getBundleExtra(SignInHubActivity.EXTRA_ACCOUNT));
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(8, "No sign-in account in the result")));
        }
        return Tasks.forResult(account);
    }
}
