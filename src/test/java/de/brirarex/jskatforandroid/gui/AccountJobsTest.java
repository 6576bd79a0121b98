/*
 * Covers sign-in, silent sign-in, picking a nickname, the menu's buttons and renewing a stale
 * session, each against a freshly started SkatServer. Sign-in is simulated by clicking the Google
 * button and answering the started request with a result intent that carries an email. In these
 * tests, the email decides whether the login reaches the menu, the nickname screen or a refusal.
 * Server answers arrive on other threads, so helpers idle the main looper until the next started
 * activity or the newest alert dialog appears. Each test sets server so that tearDown can stop it
 * and clear the test account.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.gui.statistics.StatistikActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import skatserver.SkatServer;

import static de.brirarex.jskatforandroid.TestSupport.idleFor;
import static de.brirarex.jskatforandroid.TestSupport.idleUntil;
import static de.brirarex.jskatforandroid.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5: sign-in, silent sign-in, nickname, menu and session renewal against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Assigned by every test before anything else, and stopped in tearDown.
     */
    private SkatServer server;

    @After
    public void tearDown() throws Exception {
        GoogleSignIn.setSignedInAccountForTest(null);
        server.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /** Taps the sign-in button and answers the sign-in screen with the email (null: cancelled). */
    private static LoginActivity signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // This intent is the sign-in request. Handing it back as a result stands in for the Google
        // screen.
        Intent signInIntent = shadowOf(login).getNextStartedActivity();
        if (email == null) {
            shadowOf(login).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(login).receiveResult(signInIntent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
        }
        return login;
    }

    private static Intent awaitNextStarted(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // intent that the lambda took.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static AlertDialog awaitDialog() throws Exception {
        // Any alert dialog ends the wait. Callers reset ShadowAlertDialog first, or an older
        // dialog would end it too.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static MenuActivity menu(Intent intent) {
        // Fails when the intent does not start the menu.
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private static String account(Activity menu) {
        return ((TextView) menu.findViewById(R.id.textViewAccount)).getText().toString();
    }

    @Test
    public void signInAndSilentSignInOpenTheMenu() throws Exception {
        server = startServer("stubs/skatserver/example.json");
        Intent next = awaitNextStarted(signIn("anna@example.org"));
        assertEquals("Account: Anna (anna@example.org)", account(menu(next)));

        // started again in the same process: no tap
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        menu(awaitNextStarted(again));
    }

    @Test
    public void refusedAndCancelledSignInShowTheirDialogs() throws Exception {
        server = startServer("stubs/skatserver/example.json");
        signIn("unknown@example.org");
        // The server refuses the unknown email with status 401, and the login shows the error in a
        // dialog.
        assertEquals("Fehler bei der Kommunikation mit dem Server: Error: 401", message(awaitDialog()));

        // Forgets the earlier dialog and the test account, so the cancelled sign-in starts from
        // nothing.
        ShadowAlertDialog.reset();
        GoogleSignIn.setSignedInAccountForTest(null);
        LoginActivity cancelled = signIn(null);
        assertTrue(message(awaitDialog()).startsWith("Es konnte keine Verbindung zum Skatserver"));
        // After cancelling, no screen is started.
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void nicknameTakenThenFreeIsSaved() throws Exception {
        server = startServer("stubs/skatserver/example.json");
        Intent next = awaitNextStarted(signIn("carla@example.org"));
        // This account has no nickname yet, so the login leads to NicknameActivity.
        assertEquals(NicknameActivity.class.getName(), next.getComponent().getClassName());
        NicknameActivity nickname = Robolectric.buildActivity(NicknameActivity.class, next).setup().get();
        EditText field = nickname.findViewById(R.id.nicknameEditText);
        View save = button(nickname, "Speichern");

        field.setText("bernd");
        save.performClick();
        // The error is set on the field only after the server's answer has arrived.
        idleUntil(() -> field.getError() != null);
        assertEquals("Dieser Nickname ist bereits vergeben.", field.getError().toString());

        field.setText("Carla");
        save.performClick();
        // A free nickname is saved, and the menu shows it in the account line.
        assertEquals("Account: Carla (carla@example.org)", account(menu(awaitNextStarted(nickname))));
        // the server keeps it: the next login goes to the menu
        menu(awaitNextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }

    /** A button that the layout gives no id. */
    private static View button(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches views whose text contains the given text, ignoring case. When none matches,
        // get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    private static Intent click(Activity activity, View button) {
        button.performClick();
        // Idles so that work posted by the click runs before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuShowsMessageChecksUpdateAndStartsEachScreen() throws Exception {
        server = startServer("stubs/skatserver/example.json");
        // With the account already set, the login signs in silently and starts the menu.
        GoogleSignIn.setSignedInAccountForTest("anna@example.org");
        MenuActivity menu = menu(awaitNextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        AlertDialog dialog = awaitDialog();
        assertEquals("Willkommen auf dem Test-Server!", message(dialog));
        // no update: the store's screen was not started
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The welcome dialog's positive button starts a view intent for a web page.
        Intent view = click(menu, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://example.org/", view.getDataString());

        Class<?>[] screens = {GamelistActivity.class, RecordedGameChooseActivity.class, FreundeActivity.class,
                OptionsActivity.class, StatistikActivity.class};
        int[] ids = {R.id.buttonSpielBeitreten, R.id.buttonRecordedGames, R.id.buttonFreundeVerwalten,
                R.id.buttonSettings, R.id.buttonStatistik};
        // The two arrays are parallel: each button id must start the screen class at the same
        // index.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), click(menu, menu.findViewById(ids[i])).getComponent().getClassName());
        }
        assertEquals("https://about.example", click(menu, menu.findViewById(R.id.buttonAbout)).getDataString());

        // autoLogin is set to true first so that the logout is seen to clear it. The read defaults
        // to true, so only a stored false passes.
        prefs().edit().putBoolean("autoLogin", true).commit();
        button(menu, "Ausloggen").performClick();
        assertFalse(prefs().getBoolean("autoLogin", true));
        // Logging out also drops the stored Google token and finishes the menu.
        assertNull(((MyApplication) menu.getApplication()).getGoogleIdToken());
        assertTrue(menu.isFinishing());

        // A menu built without an intent is enough to check that the exit button finishes it.
        MenuActivity other = Robolectric.buildActivity(MenuActivity.class).setup().get();
        button(other, "Beenden").performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void menuWithoutServerMessageShowsNoDialog() throws Exception {
        // This data file gives the menu no message to show.
        server = startServer("src/test/resources/no-message.json");
        GoogleSignIn.setSignedInAccountForTest("anna@example.org");
        menu(awaitNextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        idleFor(1000); // time for the message call to be answered
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuClosedBeforeTheMessageComesShowsNoDialog() throws Exception {
        server = startServer("stubs/skatserver/example.json");
        GoogleSignIn.setSignedInAccountForTest("anna@example.org");
        Intent next = awaitNextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // The menu is only created, never started, and it is finished before the message call can
        // be answered.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).create().get();
        button(menu, "Beenden").performClick();
        idleFor(1000); // time for the message call to be answered
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void staleSessionAndStaleTokenAreRenewed() throws Exception {
        server = startServer("stubs/skatserver/example.json");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // no cookie stored and a token that the login refuses: the call's own 401 comes back
        app.setVersionName("1.0");
        app.setGoogleIdToken("unknown@example.org");
        // The screen is built without going through the login, so its call uses the refused token.
        Robolectric.buildActivity(GamelistActivity.class).setup();
        assertEquals("Fehler bei der Kommunikation mit dem Server: Error: 401", message(awaitDialog()));
        ShadowAlertDialog.reset();

        // A proper sign-in stores a session cookie. The welcome dialog that follows is waited for
        // and then forgotten.
        menu(awaitNextStarted(signIn("anna@example.org")));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.reset();

        // A stale cookie together with an expired token: the menu's call must renew both.
        // Afterwards the token reads as the signed-in email, and the cookie has been replaced.
        app.setSessionCookie("SKATSESSION=gone");
        app.setGoogleIdToken("expired-token");
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals("Willkommen auf dem Test-Server!", message(awaitDialog()));
        assertEquals("anna@example.org", app.getGoogleIdToken());
        assertFalse(app.getSessionCookie().endsWith("gone"));
    }
}
