/*
 * Joins tables of a local SkatServer running the scripts in lobby.json, one table name per test,
 * and checks what MainActivity sends and shows. Covered are the host's and a guest's lobby, join
 * failures with their dialogs, chat, a player's details with the friendship button, and leaving
 * with the back button. setUp turns on real spinner selection and stores the login values the app
 * needs before the first join. The helpers start the activity on a table URL, poll for a received
 * text or a dialog message, and press a dialog's positive button and then drain the main looper.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Collections;

import skatserver.SkatServer;

import static de.brirarex.jskatforandroid.TestSupport.idleUntil;
import static de.brirarex.jskatforandroid.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Jobs 12, 17, 18 and 20: MainActivity joins tables of the stand-in server, whose scripts (lobby.json) drive it. */
@RunWith(RobolectricTestRunner.class)
public class TableLobbyTest {
    private SkatServer server;

    @Before
    public void setUp() throws Exception {
        // Spinners notify their listeners on layout, as on a device, not at once on setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = startServer("src/test/resources/lobby.json");
        // What the login left: the version name and Anna's Google ID token (the stand-in's token is the email).
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setVersionName("1.0");
        app.setGoogleIdToken("anna@example.org");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Cleared so later test classes get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Starts MainActivity as GamelistActivity does for a tapped table. */
    private ActivityController<MainActivity> join(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("connectDirectly", true);
        intent.putExtra("serverAddress", address);
        // setup() runs through resume, so the connection starts before the controller is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private MainActivity joinTable(String table) {
        return join("ws://127.0.0.1:" + server.getWsPort() + "/" + table).get();
    }

    private void waitForText(String table, String text) throws InterruptedException {
        // Only checks that the text was received at some point, not its position.
        idleUntil(() -> server.getClientTexts(table).contains(text));
    }

    private static AlertDialog waitForDialog(String message) throws InterruptedException {
        // Polls until the latest dialog carries this message, then returns that dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's OK/JA; the dialog calls its listener through a handler message. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener runs through a handler message, so the looper is drained before the caller
        // goes on.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void hostJoinsPushesSavedSettingsAndRunsTheLobby() throws Exception {
        // Saved settings written before joining; the host sends them, and contra true and 700
        // points appear in the JSON below.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putBoolean("gameSettingsContra", true).putInt("gameSettingsBierlachsPunkte", 700).commit();
        MainActivity main = joinTable("host");
        // The whole JSON is compared as a string, so the field order of the settings message
        // matters.
        waitForText("host", "{\"bierlachs\":false,\"bierlachsPunkte\":700,\"ramsch\":0,\"grandHandBR\":false,\"nurFreunde\":false,"
                + "\"contra\":true,\"schenken\":false,\"bockRamsch\":0,\"alleWegRamsch\":false,\"logData\":true,\"type\":\"gameSettings\"}");
        // Texts 0 to 2 are, in order, the client version, the Google token and the request for
        // user names.
        assertEquals("{\"type\":\"clientVersion\",\"version\":1}", server.getClientTexts("host").get(0));
        assertEquals("{\"type\":\"googleAuth\",\"token\":\"anna@example.org\"}", server.getClientTexts("host").get(1));
        assertEquals("getUserNames", server.getClientTexts("host").get(2));
        assertEquals("Anna", text(main, R.id.textViewSpielername0));
        assertEquals("Bernd", text(main, R.id.textViewSpielername1));
        assertEquals(R.drawable.avatar_005, shadowOf(((ImageView) main.findViewById(R.id.imageViewProfilbild1)).getDrawable()).getCreatedFromResId());
        assertEquals("700", text(main, R.id.editTextBierlachsPunkte));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutContentLobby).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonKickSpieler1).getVisibility());
        // The host has kick buttons but no ready switch.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.switchBereit).getVisibility());

        main.findViewById(R.id.checkBoxSchenken).performClick();
        idleUntil(() -> server.getClientTexts("host").stream().anyMatch(t -> t.contains("\"schenken\":true")));
        // Changing a checkbox leaves the settings spinner at position 0.
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinnerSpieleinstellungen)).getSelectedItemPosition());
        // an emptied points field keeps the limit
        ((EditText) main.findViewById(R.id.editTextBierlachsPunkte)).setText("");
        main.findViewById(R.id.checkBoxBierlachs).performClick();
        idleUntil(() -> server.getClientTexts("host").stream().anyMatch(t -> t.contains("\"bierlachs\":true,\"bierlachsPunkte\":700")));
        main.findViewById(R.id.buttonKickSpieler1).performClick();
        waitForText("host", "!kickPlayer~?~1");
        main.findViewById(R.id.buttonAddComputer).performClick();
        // Launching becomes possible once a computer player has been added.
        idleUntil(() -> main.findViewById(R.id.buttonLaunch).isEnabled());
        main.findViewById(R.id.buttonLaunch).performClick();
        waitForText("host", "launchGame");
    }

    @Test
    public void guestIsReadyAndAdoptsTheServersSettings() throws Exception {
        MainActivity main = joinTable("guest");
        idleUntil(() -> "Bernd".equals(text(main, R.id.textViewSpielername0)));
        // A guest sees no launch button and cannot change the spinners.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonLaunch).getVisibility());
        assertFalse(main.findViewById(R.id.spinnerBockRamsch).isEnabled());
        main.findViewById(R.id.switchBereit).performClick();
        waitForText("guest", "!bereit~?~true");
        // The server answers with the host's settings.
        idleUntil(() -> ((CheckBox) main.findViewById(R.id.checkBoxContraRe)).isChecked());
        assertEquals("300", text(main, R.id.editTextBierlachsPunkte));
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinnerBockRamsch)).getSelectedItemPosition());
    }

    @Test
    public void joinFailuresShowTheirDialogsAndJaReconnects() throws Exception {
        int port;
        // A socket bound to port 0 gets a free port and is closed again, so nothing listens there
        // and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MainActivity main = join("ws://127.0.0.1:" + port + "/host").get();
        ok(waitForDialog("Es konnte keine Verbindung zum Server hergestellt werden."));
        // Pressing OK on the failure dialog finishes the activity.
        assertTrue(main.isFinishing());

        String[][] reasons = {
                {"kicked", "Du wurdest vom Server gekickt!"},
                {"notAFriend", "Dieses Spiel ist privat und du stehst nicht auf der Freundeliste des Hosts."},
                {"tooManySessions", "Du hast zu viele Sessions in zu kurzer Zeit gestartet. Bitte warte einen Moment."},
                {"wrongPassword", "Du konntest nicht richtig authentifiziert werden. Bitte logge dich ein mal aus und wieder ein und versuche es nochmal."},
                {"versionOutdated", "Deine App ist veraltet und wird nicht mehr unterstützt. Bitte update die App im Google App-Store."},
                {"noAuthentification", "Der Login auf dem Server schlägt fehl. Stelle sicher dass dein Passwort korrekt ist."}};
        // Each reason is also a table name whose script rejects the join with it; the reason names
        // the assertion when it fails.
        for (String[] reason : reasons) {
            main = joinTable(reason[0]);
            ok(waitForDialog(reason[1]));
            assertTrue(reason[0], main.isFinishing());
        }

        // "lost" asks for the version and, answered, closes with a reason ServerMessages does not know.
        String lost = "Die Verbindung zum Server wurde unterbrochen. Soll versucht werden die Verbindung wieder herzustellen?";
        joinTable("lost");
        AlertDialog dialog = waitForDialog(lost);
        ok(dialog);
        // Confirming reconnects, which sends the client version a second time on that table.
        idleUntil(() -> Collections.frequency(server.getClientTexts("lost"), "{\"type\":\"clientVersion\",\"version\":1}") == 2);
        // The script rejects again, and the lost-connection dialog is shown once more as a new
        // dialog object.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(lost, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void chatIsSentAndAnIncomingMessageShowsInTheSeatsBubbleForAWhile() throws Exception {
        MainActivity main = joinTable("chat");
        idleUntil(() -> main.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hallo");
        ok(dialog);
        waitForText("chat", "!chatMessage~?~Hallo");
        // Seat 2 sits in the middle for seat 1.
        idleUntil(() -> main.findViewById(R.id.layoutChatAnzeige1).getVisibility() == View.VISIBLE);
        assertEquals("Servus", text(main, R.id.textViewChatAnzeige1));
        // The bubble must stay for more than seven seconds of wall time before it hides again.
        long shown = System.currentTimeMillis();
        idleUntil(() -> main.findViewById(R.id.layoutChatAnzeige1).getVisibility() == View.INVISIBLE);
        assertTrue(System.currentTimeMillis() - shown > 7000);
    }

    @Test
    public void playerDetailsAndTheFriendshipButton() throws Exception {
        MainActivity main = joinTable("details");
        idleUntil(() -> main.findViewById(R.id.layoutContentTable).getVisibility() == View.VISIBLE);
        // Tapping the picture at place 1 asks for that player's details.
        main.findViewById(R.id.imageViewProfilbild1).performClick();
        idleUntil(() -> main.findViewById(R.id.layoutAccountDetails).getVisibility() == View.VISIBLE);
        assertEquals("Carla", text(main, R.id.textViewSpielernameDetails));
        assertEquals("Wertungszahl Ramsch: 990", text(main, R.id.textViewWertungszahlRamsch));
        assertEquals(R.drawable.avatar_007, shadowOf(((ImageView) main.findViewById(R.id.imageViewProfilbildDetails)).getDrawable()).getCreatedFromResId());
        assertEquals("Nicht in Freundesliste", text(main, R.id.textViewFreundschaftsstatus));
        assertEquals("Zu Freundesliste hinzufügen", text(main, R.id.buttonFreundschaftAendern));

        // Carla is found by name among Carla and Carlos and added; the second find shows her as a friend, so she is removed.
        Button button = main.findViewById(R.id.buttonFreundschaftAendern);
        // The first press adds the player and the status turns to a friend; the second press
        // removes the player again.
        button.performClick();
        idleUntil(() -> "In Freundesliste".equals(text(main, R.id.textViewFreundschaftsstatus)));
        assertEquals("Von Freundesliste löschen", button.getText().toString());
        button.performClick();
        idleUntil(() -> "Nicht in Freundesliste".equals(text(main, R.id.textViewFreundschaftsstatus)));
        assertEquals("Zu Freundesliste hinzufügen", button.getText().toString());
    }

    @Test
    public void backAsksThenOkFinishesAndClosesTheSocket() throws Exception {
        ActivityController<MainActivity> controller = join("ws://127.0.0.1:" + server.getWsPort() + "/guest");
        MainActivity main = controller.get();
        // Waits for the socket to be connected, so the back press interrupts a live session.
        idleUntil(main::isConnected);
        main.onBackPressed();
        ok(waitForDialog("Wirklich Beenden? Das aktuelle Spiel kann nicht forgesetzt werden!"));
        assertTrue(main.isFinishing());
        // Driving the activity to destroy is what closes the socket; the wait below checks that it
        // does.
        controller.pause().stop().destroy();
        idleUntil(() -> !main.isConnected());
    }
}
