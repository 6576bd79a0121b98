// Stand-in for Play's in-app update library (app store), which cannot be had here. Not Google's code.
// It answers "no update available" unless a test's own call sets one.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    static volatile boolean updateAvailable;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        // The library asks the Play Store, but this one answers from updateAvailable.
        return new AppUpdateManager();
    }

    /** For tests only: whether the store offers an update (default false). */
    public static void setUpdateAvailableForTest(boolean available) {
        updateAvailable = available;
    }
}
