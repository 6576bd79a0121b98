// Stand-in for Play's in-app update library (app store): answers of updateAvailability().
// Not Google's code.
package com.google.android.play.core.install.model;

public final class UpdateAvailability {

    /**
     * The library also defines UNKNOWN and DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS.
     */
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
