// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
// (play-services-auth, not served): what a sign-in asks for (id, e-mail, profile, extra scopes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /** Asks for the user's id and basic profile, like the real DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    final Set<Scope> scopes;
    final boolean requestEmail;

    private GoogleSignInOptions(Set<Scope> scopes, boolean requestEmail) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean requestEmail;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            requestEmail = options.requestEmail;
        }

        public Builder requestId() {
            scopes.add(new Scope("openid"));
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            requestEmail = true;
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope("profile"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, requestEmail);
        }
    }
}
