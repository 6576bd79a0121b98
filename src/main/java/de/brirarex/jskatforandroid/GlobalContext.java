package de.brirarex.jskatforandroid;

import android.content.Context;

/**
 * The application must be MyApplication, or invalidateSession throws ClassCastException.
 */
public class GlobalContext {
    /**
     * Drops the stored session cookie, so the next REST call logs in again
     *
     * @param context any context of the application
     */
    public static void invalidateSession(Context context) {
        ((MyApplication) context.getApplicationContext()).setSessionCookie(null);
    }
}
