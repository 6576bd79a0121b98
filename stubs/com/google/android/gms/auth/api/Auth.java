// Stand-in for Google sign-in (play-services-auth), which cannot be had here: entry point
// Auth.GoogleSignInApi, as LoginActivity calls it. Not Google's code.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
