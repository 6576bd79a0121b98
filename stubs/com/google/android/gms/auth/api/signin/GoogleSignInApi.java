// Stand-in for Google sign-in (play-services-auth): reads the result intent of the sign-in screen.
// Not Google's code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

    /**
     * The sign-in screen answers with the account's email in the extra GoogleSignIn.EXTRA_EMAIL
     * (and optionally its ID token in GoogleSignIn.EXTRA_ID_TOKEN); a missing intent or email is a
     * failed or cancelled sign-in.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        String idToken = data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN);
        // Without the token extra, the email is used as the token, whereas the library's ID token
        // is a signed JWT.
        GoogleSignInAccount account = new GoogleSignInAccount(email, idToken != null ? idToken : email);
        GoogleSignIn.lastSignedInAccount = account;
        return new GoogleSignInResult(account);
    }
}
