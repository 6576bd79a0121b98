// Stand-in for Google sign-in (play-services-auth), which cannot be had here. Not Google's code.
// The account comes from the extras of the sign-in screen's result intent; the last account signed
// in while the process runs is kept for silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    /** Extra of the sign-in result intent: the chosen account's email (required for success). */
    public static final String EXTRA_EMAIL = "email";
    /** Extra of the sign-in result intent: the ID token; without it the token is the email. */
    public static final String EXTRA_ID_TOKEN = "idToken";

    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are ignored here, while the library requests only what they ask for.
        return new GoogleSignInClient(context);
    }

    /**
     * For tests only: sets the account that silent sign-in returns (token = email), or with null
     * forgets it, as a fresh process would.
     */
    public static void setSignedInAccountForTest(String email) {
        lastSignedInAccount = email == null ? null : new GoogleSignInAccount(email, email);
    }
}
