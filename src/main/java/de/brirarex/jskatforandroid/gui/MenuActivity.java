/*
 * Main menu shown after login. onCreate starts two asynchronous checks, one for an in-app update
 * and one for a server-side announcement, then builds the screen. It picks a bitmap down-sampling
 * factor from the heap size and reads the account data saved by the login screens from the "prefs"
 * file. The public methods that take a View are click handlers that open the other screens or log
 * out.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import de.brirarex.jskatforandroid.BitmapHelper;
import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.data.CustomMessageObject;
import de.brirarex.jskatforandroid.gui.statistics.StatistikActivity;
import de.brirarex.jskatforandroid.rest.MessageService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends Activity {
    Bitmap bmp;
    private String email;
    /**
     * Read from "prefs" and forwarded to the game list as an extra.
     */
    private String password;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks only start asynchronous work; their callbacks arrive after onCreate has set
        // the layout.
        checkForNewVersion();

        checkForCustomizedMessage();

        setContentView(R.layout.activity_menu);

        long maxMemory = Runtime.getRuntime().maxMemory();
        Log.v("onCreate", "maxMemory:" + Long.toString(maxMemory));

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.v("onCreate", "memoryClass:" + Integer.toString(memoryClass));

        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);

        // Converts bytes to MiB; for example, 268435456 bytes becomes 256.
        int maxMemoryMB = (int) (maxMemory / (1024 * 1024));

        // Resets to 1 first, so that a value from an earlier run cannot carry over. The thresholds
        // then give: 200 MB or more maps to 1, 120–199 to 2, 80–119 to 3, and below 80 to 4. A 128
        // MB heap, for example, gives 2. This must happen before the getDrawable calls below,
        // which use the static value.
        BitmapHelper.IN_SAMPLE_SIZE = 1;
        if (maxMemoryMB < 200) BitmapHelper.IN_SAMPLE_SIZE = 2;
        if (maxMemoryMB < 120) BitmapHelper.IN_SAMPLE_SIZE = 3;
        if (maxMemoryMB < 80) BitmapHelper.IN_SAMPLE_SIZE = 4;

        // Missing keys become empty strings, so the account line then shows "Account:  ()".
        username = sharedPreferences.getString("nickname", "");
        email = sharedPreferences.getString("email", "");
        password = sharedPreferences.getString("password", "");
        // Image quality defaults to 1 when no "imageQuality" is stored.
        BitmapHelper.IMAGE_QUALITY = sharedPreferences.getFloat("imageQuality", 1f);

        TextView tv = findViewById(R.id.textViewAccount);
        tv.setText("Account: " + username + " (" + email + ")");

        View v = findViewById(R.id.layoutMenu);
        v.setBackgroundColor(getResources().getColor(R.color.colorBrightBeige));

        v = findViewById(R.id.buttonSpielBeitreten);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_spielen_3));

        v = findViewById(R.id.buttonRecordedGames);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_records_3));

        v = findViewById(R.id.buttonFreundeVerwalten);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_friends_3));

        v = findViewById(R.id.buttonSettings);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_settings_3));

        v = findViewById(R.id.buttonStatistik);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_statistics_3));

        v = findViewById(R.id.buttonAbout);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_about));
    }

    /**
     * Fetches an optional server message. Network failures are ignored, so the menu works without
     * it.
     */
    private void checkForCustomizedMessage() {
        MessageService messageService = RetrofitFactory.getRetrofitService(MessageService.class, (MyApplication) getApplication());
        Call<CustomMessageObject> call = messageService.getMessage();
        call.enqueue(new Callback<CustomMessageObject>() {
            @Override
            public void onResponse(Call<CustomMessageObject> call, Response<CustomMessageObject> response) {
                if(response.isSuccessful()) {
                    final CustomMessageObject messageObject = response.body();
                    // The dialog only appears when the server sends a message with the show flag,
                    // and not once the menu is closing.
                    if (messageObject != null && messageObject.isShowMessage() && !isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                        builder.setMessage(messageObject.getMessage())
                                .setPositiveButton(messageObject.getActionButtonLabel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The action button opens the message's URL in a browser
                                        // or another app that handles it.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageObject.getActionUrl()));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        // Create the AlertDialog object and show it
                        builder.create().show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomMessageObject> call, Throwable t) {

            }
        });
    }

    /**
     * Uses Play Core to check for an update and, only when one is available, starts the immediate,
     * blocking update flow with request code 0. If fetching the update info fails, nothing
     * happens, because no failure listener is registered.
     */
    private void checkForNewVersion() {
        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns a task that delivers the update info.
        com.google.android.gms.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Starts an immediate update if one is available.
        appUpdateInfoTask.addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            // The update info returned by 'getAppUpdateInfo()'.
                            info,
                            // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                            AppUpdateType.IMMEDIATE,
                            // The current activity making the update request.
                            this,
                            // Request code of this update request.
                            0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the stored account values to the game list under the keys "email", "password" and
     * "username".
     */
    public void spielBeitretenButtonAction(View v) {
        Intent i = new Intent(this, GamelistActivity.class);
        i.putExtra("email", this.email);
        i.putExtra("password", this.password);
        i.putExtra("username", this.username);
        startActivity(i);
    }

    public void aboutButtonAction(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://about.example"));
        startActivity(intent);
    }

    /**
     * Closes the menu activity.
     */
    public void beendenButtonAction(View v) {
        finish();
    }

    public void spielAnsehenButtonAction(View v) {
        Intent i = new Intent(this, RecordedGameChooseActivity.class);
        startActivity(i);
    }

    /**
     * Turns off auto-login with commit, which writes synchronously, clears the ID token held by
     * the application, and closes the menu.
     */
    public void ausloggenButtonAction(View v) {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("autoLogin", false);
        editor.commit();
        ((MyApplication) getApplication()).setGoogleIdToken(null);
        finish();
    }

    public void freundeVerwaltenButtonAction(View v) {
        Intent i = new Intent(this, FreundeActivity.class);
        startActivity(i);
    }

    public void optionenButtonAction(View v) {
        Intent i = new Intent(this, OptionsActivity.class);
        startActivity(i);
    }

    public void statistikButtonAction(View v) {
        Intent i = new Intent(this, StatistikActivity.class);
        startActivity(i);
    }
}
