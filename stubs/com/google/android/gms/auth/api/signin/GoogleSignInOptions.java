// Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin): which parts of
// the account a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false);

    final boolean requestId;
    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    /**
     * In this stub the Builder keeps only the id and e-mail flags, while Google's also offers
     * requestProfile, requestIdToken and requestScopes.
     */
    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail);
        }
    }
}
