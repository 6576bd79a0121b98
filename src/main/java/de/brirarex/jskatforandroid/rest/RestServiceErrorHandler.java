/*
 * Turns a failed server call's Throwable into an alert dialog in German on the given activity. A
 * socket timeout gets a fixed hint to check the connection, and any other error shows its own
 * message.
 */
package de.brirarex.jskatforandroid.rest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.net.SocketTimeoutException;

public class RestServiceErrorHandler {
    private final Activity mActivity;

    public RestServiceErrorHandler(Activity activity) {
        mActivity = activity;
    }

    public void handleFailure(Throwable t) {
        // Only a socket timeout is singled out, so other IOExceptions get the generic text, and a
        // null message is printed as "null".
        if(t instanceof SocketTimeoutException) {
            showMessage("Timeout: Der Server konnte nicht erreicht werden. Bitte prüfe deine Internetverbindung.");
        } else {
            showMessage("Fehler bei der Kommunikation mit dem Server: " + t.getMessage());
        }
    }

    /**
     * Needs the activity as context.
     */
    private void showMessage(String message) {
        if (mActivity.isFinishing()) {
            // The screen is closing: a dialog cannot be shown on it any more.
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // The Ok button just closes the dialog and starts nothing else.
        builder.setMessage(message).setNeutralButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        AlertDialog dialog = builder.create();
        // The dialog must be shown on the UI thread, which holds for Retrofit callbacks since
        // RetrofitFactory posts them to the main looper.
        dialog.show();
    }
}
