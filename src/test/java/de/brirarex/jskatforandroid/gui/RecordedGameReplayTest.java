/*
 * Replays recorded games in MainActivity one step at a time with the forward and back buttons. One
 * path lists the games through RecordedGameChooseActivity against a local SkatServer and opens the
 * chosen game from the intent that activity starts. The others pass a game read from a JSON file
 * straight to MainActivity through open(). state() turns visible hands, table cards, the recorded
 * skat and each seat's Augen into one string. replay() collects that string per forward step and
 * checks that each back step restores the one before. table() and rows() read the header and the
 * settlement.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.TestSupport;
import de.brirarex.jskatforandroid.data.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import skatserver.SkatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a recorded game replayed in MainActivity, step by step forward and back. */
@RunWith(RobolectricTestRunner.class)
public class RecordedGameReplayTest {
    /**
     * Holds the games under the keys hand and ramsch, read through game().
     */
    private static final String GAMES = "src/test/resources/recorded-games.json";

    @Test
    public void replaysForwardToTheEndAndBack() throws Exception {
        // A suit game picked up from the skat, opened from the recorded games list
        SkatServer server = TestSupport.startServer("stubs/skatserver/example.json");
        MainActivity a;
        try {
            // as after the login: the version and Anna's Google token (the session follows on the first 401)
            MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
            // The version name and Google token the app holds after login; the chooser needs them
            // to talk to the server.
            app.setVersionName("1.0");
            app.setGoogleIdToken("anna@example.org");
            RecordedGameChooseActivity choose = Robolectric.buildActivity(RecordedGameChooseActivity.class).setup().get();
            ListView list = choose.findViewById(R.id.listViewRecordedGames);
            // The first list shows one row; clicking it loads two rows, and clicking the first of
            // those starts MainActivity.
            TestSupport.idleUntil(() -> list.getCount() == 1);
            list.performItemClick(null, 0, 0);
            TestSupport.idleUntil(() -> list.getCount() == 2);
            list.performItemClick(null, 0, 0);
            TestSupport.idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
            // The intent the chooser started is taken from its shadow, so MainActivity gets
            // exactly the extras the chooser passed.
            a = Robolectric.buildActivity(MainActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        } finally {
            // The server is needed only to list and fetch the game; stopping it in finally frees
            // it even when a wait times out.
            server.stop();
        }
        // Header of the replay: names with positions, the game, the three bid fields and the crown
        // at seat 0.
        assertEquals("Anna (VH)|Bernd (MH)|Carla (HH)|Spiel: Kreuz|20|keine 20|keine 18|0", table(a));
        // 32 forward steps reach the end of this game; the returned list holds the states for
        // steps 0 to 32.
        List<String> s = replay(a, 32);
        assertEquals("[29, 30, 32, 4, 5, 6, 12, 24, 26, 27] [31, 3, 7, 16, 19, 21, 10, 11, 25, 28]"
                + " [1, 2, 15, 17, 18, 8, 9, 13, 14, 22] T[] S[23, 20] A0,0,0", s.get(0));
        // Step 1 picks up the skat, so the own hand holds twelve cards and the skat is empty.
        assertEquals("[29, 30, 32, 4, 5, 6, 20, 12, 23, 24, 26, 27] T[] S[]", own(s.get(1)));
        // Step 2 discards two cards, which show in the skat field.
        assertEquals("[29, 30, 32, 6, 20, 12, 23, 24, 26, 27] T[] S[4, 5]", own(s.get(2)));
        // trick 7 (Bernd wins 24 Augen) and the first card of trick 8, led by its winner
        assertEquals("[20, 12] [19, 21] [13, 14] T[6, 7, 18] S[4, 5] A39,24,0", s.get(26));
        assertEquals("[20, 12] [21] [13, 14] T[19] S[4, 5] A39,24,0", s.get(27));
        assertEquals("[] [] [] T[12, 14, 21] S[4, 5] A63,24,26", s.get(32));
        // The replay ended at the start, so one press shows step 1 again with both picked-up skat
        // cards raised.
        a.findViewById(R.id.buttonRecordForward).performClick();
        assertEquals("[20, 23]", raised(a));
        // Mit 1 plus Spiel 1 gives 2, times the base value 12 gives a game value of 24.
        assertEquals("Augen Anna=70|Augen Bernd=24|Augen Carla=26|=|Mit 1=1|Spiel=1|Grundwert Kreuz=x 12|Spielwert=24|Wert=24|",
                rows(a));

        // Null: Buben and Zehnen sorted into their suits; lost in the fifth trick
        a = open(game("stubs/skatserver/example.json").getAsJsonObject("recorded").getAsJsonObject("games").getAsJsonObject("102"));
        assertEquals("Anna (HH)|Bernd (VH)|Carla (MH)|Spiel: Null|keine 18|23|keine 20|1", table(a));
        s = replay(a, 17);
        assertEquals("[5, 7, 20, 8, 10, 13, 23, 24, 25, 28] [1, 2, 3, 6, 15, 16, 21, 11, 12, 14]"
                + " [29, 4, 31, 18, 19, 9, 30, 22, 32, 26] T[] S[17, 27] A0,0,0", s.get(0));
        assertEquals("[20, 8, 10, 23, 24] [3, 6, 16, 17, 12] [31, 18, 19, 9, 22] T[11, 13, 30] S[14, 21] A50,15,0", s.get(17));
        // Null at 23, times -2 for a loss, gives -46.
        assertEquals("Augen Anna=50|Augen Bernd=37|Augen Carla=0|=|Null=23|Verloren=x -2|Wert=-46|", rows(a));
        // No dialog has been shown in this test up to here.
        assertNull(dialog());

        // Hand game, given up after four tricks: no skat steps
        a = open(game(GAMES).getAsJsonObject("hand"));
        assertEquals("Anna (MH)|Bernd (HH)|Carla (VH)|Spiel: Pik Hand|keine 20|keine 33|33|2", table(a));
        s = replay(a, 12);
        // In a hand game play starts at once: step 1 already has a card on the table and the skat
        // stays as dealt.
        assertEquals("[30, 1, 5, 20, 21, 8, 13, 14, 23, 24] [2, 3, 4, 16, 9, 10, 11, 12, 22, 26]"
                + " [32, 6, 7, 15, 17, 18, 19, 25, 27] T[31] S[28, 29] A0,0,0", s.get(1));
        assertEquals("[30, 8, 13, 14, 23, 24] [3, 9, 10, 11, 22, 26] [32, 15, 17, 18, 25, 27] T[12, 19, 21] S[28, 29] A19,0,40",
                s.get(12));
        // Giving up shows its dialog at the last step.
        assertEquals("Das Spiel wurde geschenkt!", dialog());
        // Mit 2, Spiel 1 and Hand 1 add to 4, times 11 gives 44.
        assertEquals("Augen Anna=19|Augen Bernd=0|Augen Carla=53|=|Mit 2=2|Spiel=1|Hand=1|Grundwert Pik=x 11|Spielwert=44|Wert=44|",
                rows(a));
    }

    @Test
    public void ramschSchiebenPassesTheSkatFromSeatToSeat() throws Exception {
        MainActivity a = open(game(GAMES).getAsJsonObject("ramsch"));
        // Ramsch has no bids and no crown, so the bid fields are empty and the crown reads -1.
        assertEquals("Anna (VH)|Bernd (MH)|Carla (HH)|Spiel: Ramsch||||-1", table(a));
        List<String> s = new ArrayList<>();
        s.add(state(a));
        for (int i = 1; i <= 5; i++) {
            a.findViewById(R.id.buttonRecordForward).performClick();
            s.add(state(a));
            // Step 1 shows no dialog; the push made by the second seat shows its dialog from step
            // 2 on, and the dialog stays the latest one.
            assertEquals(i < 2 ? null : "Bernd hat geschoben.", dialog());
        }
        String bernd = "[30, 31, 1, 7, 20, 10, 13, 14, 22, 23]";
        // Step 1: seat 0 picks up the skat and holds twelve cards.
        assertEquals("[29, 2, 5, 6, 17, 18, 19, 8, 9, 11, 12, 27] " + bernd + " [32, 3, 4, 15, 16, 21, 24, 25, 26, 28] T[] S[] A0,0,0",
                s.get(1));
        // Step 2: seat 0 pushes two cards into the skat.
        assertEquals("[29, 5, 6, 17, 18, 19, 8, 9, 11, 12] " + bernd + " [32, 3, 4, 15, 16, 21, 24, 25, 26, 28] T[] S[2, 27] A0,0,0",
                s.get(2));
        // Step 3: seat 2 takes them up and holds twelve.
        assertEquals("[29, 5, 6, 17, 18, 19, 8, 9, 11, 12] " + bernd
                + " [32, 2, 3, 4, 15, 16, 21, 24, 25, 26, 27, 28] T[] S[] A0,0,0", s.get(3));
        assertEquals("[29, 5, 6, 17, 18, 19, 8, 9, 11, 12] " + bernd + " [32, 2, 4, 15, 16, 21, 24, 25, 26, 27] T[] S[3, 28] A0,0,0",
                s.get(4));
        // Step 5 is the first card of the first trick.
        assertEquals("T[17]", s.get(5).substring(s.get(5).indexOf('T'), s.get(5).indexOf(" S")));
        for (int i = 4; i >= 0; i--) {
            // Remembers the latest dialog, so a back step that reopens the push dialog can be told
            // from the old one.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            a.findViewById(R.id.buttonRecordBack).performClick();
            // Each back press must restore exactly the state recorded on the way forward.
            assertEquals(s.get(i), state(a));
            if (i == 2) {
                // Going back to step 2 shows the push dialog again as a new dialog object.
                assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
                assertEquals("Bernd hat geschoben.", dialog());
            }
        }
        // 73 Augen times 2 for one push gives 146, shown as -146.
        assertEquals("Augen Anna=10|Augen Bernd=26|Augen Carla=73|=|Meiste Augen (Carla)=73|1x geschoben=x 2|Wert=-146|", rows(a));
    }

    /** Steps forward to the end (one more press changes nothing) and back to the start, each back step undoing one. */
    private static List<String> replay(MainActivity a, int steps) {
        List<String> s = new ArrayList<>();
        s.add(state(a));
        // One press past the end is made on purpose; that extra state is compared with the last
        // one and then removed below.
        for (int i = 1; i <= steps + 1; i++) {
            a.findViewById(R.id.buttonRecordForward).performClick();
            s.add(state(a));
        }
        // With steps 32 the list held 34 states; removing index 33 leaves states 0 to 32 and
        // proves the extra press changed nothing.
        assertEquals(s.get(steps), s.remove(steps + 1));
        // Runs steps+1 back presses; the last one, with i at -1, checks that a press at the start
        // leaves step 0 unchanged.
        for (int i = steps - 1; i >= -1; i--) {
            a.findViewById(R.id.buttonRecordBack).performClick();
            assertEquals("back to step " + i, s.get(Math.max(i, 0)), state(a));
        }
        return s;
    }

    private static JsonObject game(String file) throws Exception {
        try (FileReader r = new FileReader(file)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    /** Opens the replay with the extras RecordedGameChooseActivity passes: the server's GameData as Gson writes it */
    private static MainActivity open(JsonObject game) {
        // Round-tripping through GameData gives the extra in the same Gson form the chooser
        // passes, holding only what GameData's fields carry.
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("recorded", true)
                .putExtra("spielData", gson.toJson(gson.fromJson(game, GameData.class)));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Hands (seat 0 below, 1 and 2 at the sides), table cards shown, recorded skat and Augen per seat */
    private static String state(MainActivity a) {
        // For example [hand] [side 1] [side 2] T[table] S[skat] A0,0,0, with hands in layout
        // order.
        return cards(a, R.id.layoutContentHandkarten, false) + " " + cards(a, R.id.layoutGegnerkarten1, false) + " "
                + cards(a, R.id.layoutGegnerkarten2, false) + " T" + cards(a, R.id.layoutTischkarten, true) + " S"
                + cards(a, R.id.layoutRecordedGamesSkat, false) + " A" + augen(a, R.id.textViewAugen0) + ","
                + augen(a, R.id.textViewAugen1) + "," + augen(a, R.id.textViewAugen2);
    }

    /** Own hand, table and skat of a state */
    private static String own(String state) {
        // Keeps the own hand up to the first ] and the part from T up to A, dropping both other
        // hands and the Augen.
        return state.substring(0, state.indexOf(']') + 1) + state.substring(state.indexOf(" T"), state.indexOf(" A"));
    }

    /** The own cards raised as highlighted */
    private static String raised(MainActivity a) {
        List<Integer> raised = new ArrayList<>();
        ViewGroup g = a.findViewById(R.id.layoutContentHandkarten);
        for (int i = 0; i < g.getChildCount(); i++) {
            // A top margin of 0 marks a raised card, the same rule HandTest uses.
            if (((ViewGroup.MarginLayoutParams) g.getChildAt(i).getLayoutParams()).topMargin == 0) {
                raised.add(((Karte) g.getChildAt(i)).wert);
            }
        }
        return raised.toString();
    }

    private static String cards(MainActivity a, int id, boolean table) {
        ViewGroup g = a.findViewById(id);
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Children that are not Karte are skipped; on the table only visible cards count.
            if (v instanceof Karte && (!table || v.getVisibility() == View.VISIBLE)) {
                l.add(((Karte) v).wert);
            }
        }
        if (table) {
            // Table cards are sorted because the order of their slots is not the order of play.
            l.sort(null);
        }
        return l.toString();
    }

    /** The Augen fields start empty and show 0 once a trick is taken back */
    private static String augen(MainActivity a, int id) {
        String t = text(a, id);
        // An empty field reads as 0, so the start state and a state after a trick was taken back
        // compare equal.
        return t.isEmpty() ? "0" : t;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Names with VH/MH/HH, the game, the bids and the seat with the crown (-1: none) */
    private static String table(MainActivity a) {
        int[] kronen = {R.id.imageViewAlleinspieler0, R.id.imageViewAlleinspieler1, R.id.imageViewAlleinspieler2};
        int krone = -1;
        for (int i = 0; i < 3; i++) {
            // When more than one crown is visible, the highest seat wins; the value stays -1 when
            // none is.
            krone = a.findViewById(kronen[i]).getVisibility() == View.VISIBLE ? i : krone;
        }
        return text(a, R.id.textViewSpielername0Tisch) + "|" + text(a, R.id.textViewSpielername1Tisch) + "|"
                + text(a, R.id.textViewSpielername2Tisch) + "|" + text(a, R.id.textViewTrumpfAnzeige) + "|"
                + text(a, R.id.textViewReiz0) + "|" + text(a, R.id.textViewReiz1) + "|" + text(a, R.id.textViewReiz2) + "|" + krone;
    }

    /** Presses the settlement button and reads its rows */
    private static String rows(MainActivity a) {
        a.findViewById(R.id.buttonRecordedAbrechnung).performClick();
        // The settlement layout must be visible after the press, or the rows read would be stale.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutRecordedAbrechnung).getVisibility());
        ViewGroup g = a.findViewById(R.id.layoutRecordedAbrechnungZaehlen);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) g.getChildAt(i);
            sb.append(((TextView) row.getChildAt(0)).getText()).append('=').append(((TextView) row.getChildAt(1)).getText()).append('|');
        }
        return sb.toString();
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence message into a String for comparing, while no
        // dialog at all gives null.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
