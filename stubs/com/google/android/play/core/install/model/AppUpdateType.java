// Stand-in for Play's in-app update library (app store): update types. Not Google's code.
package com.google.android.play.core.install.model;

public final class AppUpdateType {

    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
