package de.brirarex.jskatforandroid;

import android.app.Application;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Holds the app-wide login state: the app version sent with every REST call, the server's session
 * cookie, the Google sign-in client and the current Google ID token.
 */
public class MyApplication extends Application {
    private String versionName;
    /**
     * Set to null by GlobalContext.invalidateSession, after which the next REST call logs in
     * again.
     */
    private String sessionCookie;
    private GoogleSignInClient signInClient;
    /**
     * All fields are null until their setters run, so readers must allow for null.
     */
    private String googleIdToken;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public GoogleSignInClient getSignInClient() {
        return signInClient;
    }

    public void setSignInClient(GoogleSignInClient signInClient) {
        this.signInClient = signInClient;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public void setGoogleIdToken(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }
}
