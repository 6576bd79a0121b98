/*
 * Signs the user in with Google and then logs in to the skat server with the Google ID token,
 * sending them to the menu or to nickname entry. onCreate stores the app version and builds the
 * sign-in client in MyApplication, then tries a silent sign-in. If that yields no account, the
 * sign-in button starts the interactive flow, whose result returns through onActivityResult. Both
 * paths end in loginWithSkatServer. Its response decides between loginSuccess and nicknameMissing,
 * each of which writes to the "prefs" SharedPreferences file that the next screen reads. The
 * progress overlay is shown while waiting and hidden once the server answers or fails.
 */
package de.brirarex.jskatforandroid.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.rest.AuthenticationService;
import de.brirarex.jskatforandroid.rest.RestServiceErrorHandler;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from other
     * results delivered to this activity.
     */
    private static final int RC_SIGN_IN = 9001;

    private View mProgressView;
    private EditText mUsernameEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Hole versionName aus AndroidManifest
        PackageInfo pInfo = null;
        // If the package lookup throws, the stack trace is printed and no version name is stored
        // in the application.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            MyApplication app = (MyApplication) getApplication();
            app.setVersionName(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        View v = findViewById(R.id.login_layout);
        v.setBackgroundColor(getResources().getColor(R.color.colorBrightBeige));

        mProgressView = findViewById(R.id.login_progress);

        mUsernameEditText = findViewById(R.id.usernameEditText);

        // Runs last because the silent sign-in can finish at once and call showProgress, which
        // needs mProgressView to be assigned already.
        setupGoogleLogin();
    }

    /**
     * Builds a sign-in client that requests email and an ID token, and keeps it in MyApplication;
     * both the silent attempt and the button click read it back from there.
     */
    private void setupGoogleLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        ((MyApplication) getApplication()).setSignInClient(googleSignInClient);

        // Must come after setSignInClient, since setupSilentLogin fetches the client from the
        // application.
        setupSilentLogin();

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        // Shows the overlay before the Google sign-in screen opens; the outcome arrives in
        // onActivityResult under RC_SIGN_IN.
        signInButton.setOnClickListener((view) -> {
            Intent signInIntent = ((MyApplication) getApplication()).getSignInClient().getSignInIntent();
            LoginActivity.this.showProgress(true);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

    /**
     * silentSignIn can return a task that is already complete, for example when a valid cached
     * sign-in exists, so that case is handled directly. Otherwise a listener waits for completion.
     * When the silent attempt fails, the ApiException is swallowed, no dialog appears and the user
     * is left with the sign-in button.
     */
    private void setupSilentLogin() {
        Task<GoogleSignInAccount> task = ((MyApplication) getApplication()).getSignInClient().silentSignIn();
        if (task.isSuccessful()) {
            handleSilentLoginResult(task.getResult());
        } else {
            task.addOnCompleteListener((completedTask) -> {
                try {
                    GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                    handleSilentLoginResult(account);
                } catch (ApiException ignore) {}
            });
        }
    }

    /**
     * A null account is ignored; otherwise the ID token is stored in the application before the
     * server call that sends it.
     */
    public void handleSilentLoginResult(GoogleSignInAccount account) {
        if(account!=null){
            ((MyApplication)getApplication()).setGoogleIdToken(account.getIdToken());
            showProgress(true);
            loginWithSkatServer(account);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Extracts the sign-in outcome from the returned intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                if(acct!=null) {
                    ((MyApplication) getApplication()).setGoogleIdToken(acct.getIdToken());
                    loginWithSkatServer(acct);
                }
            } else {
                // Sign-in failed or was cancelled: the no-connection dialog.
                loginFailure();
            }
        }
    }

    /**
     * Sends the Google ID token as a bearer Authorization header and expects a string map back.
     * Both callbacks hide the overlay before they branch.
     */
    private void loginWithSkatServer(GoogleSignInAccount acct) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + acct.getIdToken());
        AuthenticationService authService = RetrofitFactory.getRetrofitService(AuthenticationService.class, headers, (MyApplication) getApplication());
        Call<Map<String, String>> call = authService.loginAttempt();
        call.enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                showProgress(false);
                // A non-2xx status such as 401 goes to the shared error handler as a
                // RuntimeException with the message "Error: 401".
                if (!response.isSuccessful()) {
                    new RestServiceErrorHandler(LoginActivity.this).handleFailure(new RuntimeException("Error: " + response.code()));
                } else {
                    Map<String, String> body = response.body();
                    // The server marks a missing nickname by including the "noNickname" key; its
                    // value is never read.
                    if (body.containsKey("noNickname")) {
                        nicknameMissing(acct);
                    } else {
                        // Otherwise the "nickname" value is passed on to be stored for the menu.
                        loginSuccess(acct, body.get("nickname"));
                    }
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                showProgress(false);
                new RestServiceErrorHandler(LoginActivity.this).handleFailure(t);
            }
        });
    }

    /**
     * Shows a modal connection-error dialog that cannot be dismissed by back or an outside tap; OK
     * only closes it, and the user can then press sign-in again.
     */
    private void loginFailure() {
        showProgress(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Es konnte keine Verbindung zum Skatserver hergestellt werden! Stelle sicher dass du mit dem Internet verbunden bist und versuche es später noch einmal.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Saves the nickname and account email under "prefs", which MenuActivity reads in its
     * onCreate. apply writes to disk in the background, but the in-memory values are already
     * visible when the menu starts.
     */
    private void loginSuccess(GoogleSignInAccount account, String nickname) {
        showProgress(false);
        Intent intent = new Intent(this, MenuActivity.class);
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname", nickname);
        editor.putString("email", account.getEmail());
        editor.apply();
        startActivity(intent);
    }

    /**
     * Same as loginSuccess, except the nickname is also stored as the email.
     */
    private void proxyLoginSuccess(String nickname) {
        showProgress(false);
        Intent intent = new Intent(this, MenuActivity.class);
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname", nickname);
        editor.putString("email", nickname);
        editor.apply();
        startActivity(intent);
    }

    /**
     * Saves only the email; NicknameActivity adds the nickname once the server accepts it.
     */
    private void nicknameMissing(GoogleSignInAccount acct) {
        showProgress(false);
        Intent intent = new Intent(this, NicknameActivity.class);
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", acct.getEmail());
        editor.apply();
        startActivity(intent);
    }

    /**
     * Shows or hides the progress UI with a fade animation.
     */
    private void showProgress(final boolean show) {
        // The target visibility is set before the fade, and the end listener applies it again, so
        // the view is left in the requested state once the animation finishes.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        loginFailure();
    }

    /**
     * Opens the privacy policy with an ACTION_VIEW intent; the View parameter gives it the
     * signature of a layout onClick handler.
     */
    public void openDateschutzerklaerung(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example"));
        startActivity(intent);
    }
}
