// Stand-in for Google sign-in (play-services-auth), which cannot be had here. Not Google's code.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /** Action of the sign-in screen's intent; nothing on the host needs to answer it. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final String packageName;

    GoogleSignInClient(Context context) {
        this.packageName = context.getPackageName();
    }

    /** The sign-in screen answers with the extras GoogleSignIn.EXTRA_EMAIL / EXTRA_ID_TOKEN. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(packageName);
    }

    /** Succeeds with the last account signed in while the process runs, else SIGN_IN_REQUIRED. */
    public Task<GoogleSignInAccount> silentSignIn() {
        // The library also finds an account signed in before the app restarted, but this stub
        // forgets it with the process.
        GoogleSignInAccount account = GoogleSignIn.lastSignedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }
}
