// Stand-in for Play's in-app update library (app store). Not Google's code.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppUpdateManager {

    /** Action of the intent that the update flow starts; nothing on the host needs to answer it. */
    public static final String ACTION_UPDATE = "com.google.android.play.core.appupdate.UPDATE";

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(AppUpdateManagerFactory.updateAvailable));
    }

    /**
     * Starts the store's update screen (an ACTION_UPDATE intent carrying the update type as extra
     * "appUpdateType") for result, if the info offers an update.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateAvailable()) {
            return false;
        }
        // The library starts Play's own flow through an IntentSender instead of a plain activity
        // intent.
        activity.startActivityForResult(new Intent(ACTION_UPDATE).putExtra("appUpdateType", appUpdateType), requestCode);
        return true;
    }
}
