/*
 * Drives MainActivity through single hands against a local SkatServer that plays a scripted table
 * from hands.json, and checks both what the views show and what texts the client sends back. setUp
 * hooks Robolectric's MediaPlayer shadow so every sound can start and each created player is
 * collected. It then starts the server, which tearDown stops after each test. join opens the
 * activity on one named table and remembers that name, so sent() can read the texts the server
 * received on that table. The other helpers read views by id, tap hand cards through touch events
 * and find a seat's table card by its left margin. Because the server answers asynchronously, each
 * step waits with TestSupport.idleUntil for a UI state before asserting.
 */
package de.brirarex.jskatforandroid.gui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import skatserver.SkatServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A hand through MainActivity as the stand-in table (src/test/resources/hands.json) drives it:
 * bidding, skat and declaring, playing, settlement and the seats' sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class HandTest {
    private SkatServer server;
    /**
     * Name of the table last joined; sent() uses it as the key into the server's received texts,
     * so join must run before sent.
     */
    private String table;
    private MainActivity activity;
    /**
     * Filled by the create listener in setUp in the order the activity creates players; the sound
     * test compares that order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Gives every data source a duration of 1000 ms, so the shadow has media info for whatever
        // source the activity sets and the players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each player's shadow as it is created, which lets a test check its state and
        // source resource later.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // Each test joins its own table name, and that name selects the script for that table from
        // this file.
        server = TestSupport.startServer("src/test/resources/hands.json");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The name is both the path of the WebSocket URL and the key for getClientTexts; dealt is
     * polled until true, so join returns only once the UI has reached the state the test starts
     * from.
     */
    private void join(String name, BooleanSupplier dealt) throws Exception {
        table = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connectDirectly", true)
                .putExtra("serverAddress", "ws://127.0.0.1:" + server.getWsPort() + "/" + name);
        // setup() takes the activity through create, start and resume, so the connection is opened
        // before the wait below.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleUntil(dealt);
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns false when no click listener runs, so a button whose listener is
        // missing fails the test instead of doing nothing.
        assertTrue(v(id).performClick());
    }

    /** Waits until the client has sent these texts, in this order. */
    private void sent(String... texts) throws Exception {
        // the game settings (JSON) that the lobby's spinner may send are left aside
        TestSupport.idleUntil(() -> {
            // The filtered list must equal the arguments in full, so every call lists all non-JSON
            // texts since the connection began, not only the new ones; that is why later calls
            // repeat the earlier texts.
            List<String> got = server.getClientTexts(table);
            got.removeIf(t -> t.startsWith("{"));
            return got.equals(Arrays.asList(texts));
        });
    }

    private int[] cards(int layout) {
        ViewGroup group = (ViewGroup) v(layout);
        // Reads the wert of each child in layout order; every child must be a Karte or the cast
        // fails. Face-down cards read as 0, which is what backs(n) builds.
        int[] werte = new int[group.getChildCount()];
        for (int i = 0; i < werte.length; i++) {
            werte[i] = ((Karte) group.getChildAt(i)).wert;
        }
        return werte;
    }

    /**
     * Returns the first hand card with that value and throws an AssertionError when it is not in
     * the hand, so tapping a card that was already played fails with a clear message.
     */
    private Karte card(int wert) {
        ViewGroup hand = (ViewGroup) v(R.id.layoutContentHandkarten);
        for (int i = 0; i < hand.getChildCount(); i++) {
            if (((Karte) hand.getChildAt(i)).wert == wert) {
                return (Karte) hand.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + wert);
    }

    private void tap(int wert) {
        Karte k = card(wert);
        // A down event followed by an up event at (0,0) acts as a tap through the card's touch
        // handling rather than through performClick.
        k.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        k.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private boolean raised(int wert) {
        // A raised card has a top margin of 0; a lowered card has some other margin.
        return card(wert).getTopMargin() == 0;
    }

    /** The card on the table for a seat (the own seat is 0: seat n sits at place n), -1 for none. */
    private int tableCard(int seat) {
        // The seat number indexes one of three left-margin dimensions, and the table child with
        // that margin is the seat's slot; a seat outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        int margin = activity.getResources().getDimensionPixelSize(
                new int[] { R.dimen.table_card_0_left_margin, R.dimen.table_card_1_left_margin, R.dimen.table_card_2_left_margin }[seat]);
        ViewGroup table = (ViewGroup) v(R.id.layoutTischkarten);
        for (int i = 0; i < table.getChildCount(); i++) {
            Karte k = (Karte) table.getChildAt(i);
            if (((ViewGroup.MarginLayoutParams) k.getLayoutParams()).leftMargin == margin) {
                // A slot that is present but invisible reads as -1, so an empty place is not
                // mistaken for a card.
                return k.getVisibility() == View.VISIBLE ? k.wert : -1;
            }
        }
        throw new AssertionError("no table card for seat " + seat);
    }

    private static int[] backs(int n) {
        // A new int array is all zeros, matching what cards() reads from face-down cards.
        return new int[n];
    }

    @Test
    public void bidding() throws Exception {
        // The sort direction is stored before join so that the hand is laid out with it; the
        // expected order in the hand below depends on this setting, and commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("sortierRichtung", 1).commit();
        join("bidding", () -> shown(R.id.layoutSag));
        assertEquals("Bernd (VH)", text(R.id.textViewSpielername1Tisch));
        assertEquals("Carla (MH)", text(R.id.textViewSpielername2Tisch));
        assertEquals("Anna (HH)", text(R.id.textViewSpielername0Tisch));
        // The own hand in the order the chosen sorting produces; both opponents show ten face-down
        // cards.
        assertArrayEquals(new int[] { 32, 30, 29, 28, 22, 14, 8, 15, 7, 1 }, cards(R.id.layoutContentHandkarten));
        assertArrayEquals(backs(10), cards(R.id.layoutGegnerkarten1));
        assertArrayEquals(backs(10), cards(R.id.layoutGegnerkarten2));
        assertEquals("18", text(R.id.buttonSagWert));

        // Accepting the bid value sends sagJa, as the next line checks.
        click(R.id.buttonSagWert);
        sent("sagJa");
        // The reply arrives as a chat bubble of 20 from the seat at place 1 and a question of
        // whether to hold it.
        TestSupport.idleUntil(() -> shown(R.id.layoutHoer));
        assertTrue(shown(R.id.layoutChatAnzeige1));
        assertEquals("20", text(R.id.textViewChatAnzeige1));
        assertEquals("20 ?", text(R.id.textViewHoerValue));

        ((ViewGroup) v(R.id.layoutHoer)).getChildAt(1).performClick();
        sent("sagJa", "hoerJa");
        // Own bid field shows the held 20 once the third seat's pass arrives; afterwards neither
        // the bid panel nor the answer panel stays visible.
        TestSupport.idleUntil(() -> text(R.id.textViewReiz0).equals("20"));
        assertEquals("weg", text(R.id.textViewChatAnzeige2));
        assertEquals("keine 20", text(R.id.textViewReiz2));
        assertTrue(!shown(R.id.layoutSag) && !shown(R.id.layoutHoer));
    }

    @Test
    public void suitGameAfterSkatWithDeniedDiscard() throws Exception {
        join("skat", () -> shown(R.id.layoutSkatAufnehmen));
        click(R.id.buttonSkatJa);
        // Twelve cards means the two skat cards have joined the ten in the hand.
        TestSupport.idleUntil(() -> cards(R.id.layoutContentHandkarten).length == 12);
        assertArrayEquals(new int[] { 29, 30, 31, 1, 2, 3, 4, 5, 22, 23, 24, 28 }, cards(R.id.layoutContentHandkarten));
        // The two picked-up cards arrive raised so they can be told apart.
        assertTrue(raised(31) && raised(28) && !raised(29));

        // after two seconds the skat drops and two cards are chosen
        TestSupport.idleUntil(() -> shown(R.id.layoutSkatOk));
        // After the wait both skat cards are lowered again.
        assertTrue(!raised(31) && !raised(28));
        tap(29);
        tap(30);
        tap(1);
        // With two cards raised, a third tap leaves that card lowered, so at most two are chosen.
        assertTrue(raised(29) && raised(30) && !raised(1));
        click(R.id.buttonSkatOk);
        // The discard goes out as the two raised values joined by #, in the order they were
        // tapped.
        sent("skatJa", "!skatWeg~?~29#30");

        // The script refuses the first discard; the OK button becomes enabled again and the
        // refusal is shown in a dialog.
        TestSupport.idleUntil(() -> v(R.id.buttonSkatOk).isEnabled());
        assertEquals("Es ist nicht möglich diese Karten abzuwerfen!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Tapping a raised card lowers it, and with only one card raised the OK button is
        // disabled.
        tap(30);
        assertTrue(!v(R.id.buttonSkatOk).isEnabled());
        tap(5);
        click(R.id.buttonSkatOk);
        sent("skatJa", "!skatWeg~?~29#30", "!skatWeg~?~29#5");

        TestSupport.idleUntil(() -> shown(R.id.layoutTrumpfWaehlen));
        // Both accepted cards are gone and the hand is back to ten.
        assertArrayEquals(new int[] { 30, 31, 1, 2, 3, 4, 22, 23, 24, 28 }, cards(R.id.layoutContentHandkarten));
        assertTrue(!shown(R.id.layoutSkatOk));
        click(R.id.buttonTrumpfKreuz);
        // The crown appears at the own seat once the trump choice is acknowledged.
        TestSupport.idleUntil(() -> shown(R.id.imageViewAlleinspieler0));
        sent("skatJa", "!skatWeg~?~29#30", "!skatWeg~?~29#5", "!trumpf~?~4#null");
        assertEquals("Spiel: Kreuz", text(R.id.textViewTrumpfAnzeige));
        assertTrue(!shown(R.id.layoutTrumpfWaehlen));
    }

    @Test
    public void handGameWithAnnouncementIsPlayed() throws Exception {
        join("hand", () -> shown(R.id.layoutSkatAufnehmen));
        click(R.id.buttonSkatNein);
        TestSupport.idleUntil(() -> shown(R.id.layoutTrumpfWaehlenHand));
        // Checking Schwarz also checks Schneider.
        click(R.id.checkBoxSchwarzAnsagen);
        assertTrue(((CheckBox) v(R.id.checkBoxSchneiderAnsagen)).isChecked());
        click(R.id.buttonTrumpfPikHand);

        // The script answers the declaration with an opponent's Contra, which offers a Re.
        TestSupport.idleUntil(() -> shown(R.id.layoutContraRe));
        assertEquals("Spiel: Pik", text(R.id.textViewTrumpfAnzeige));
        assertEquals("Bernd sagt Contra!", text(R.id.textViewContraRe));
        // This tap adds nothing: the sent() list below has no card before schenkInteresse.
        tap(32); // not yet asked for a card: nothing is sent
        click(R.id.buttonContraRe);
        TestSupport.idleUntil(() -> shown(R.id.layoutSchenkenGegner));
        click(R.id.buttonInteresse);

        // A green background on layoutDran marks the own turn to play.
        TestSupport.idleUntil(() -> ((ColorDrawable) v(R.id.layoutDran).getBackground()).getColor()
                == ContextCompat.getColor(activity, R.color.colorTransparentGreen));
        tap(32);
        // Both conditions are awaited together, because the turn only comes back after both other
        // seats have played to the trick.
        TestSupport.idleUntil(() -> tableCard(2) == 29 && ((ColorDrawable) v(R.id.layoutDran).getBackground()).getColor()
                == ContextCompat.getColor(activity, R.color.colorTransparentGreen));
        assertEquals(32, tableCard(0));
        assertEquals(30, tableCard(1));
        assertArrayEquals(new int[] { 31, 1, 15, 16, 17, 18, 19, 20, 21 }, cards(R.id.layoutContentHandkarten));
        assertArrayEquals(backs(9), cards(R.id.layoutGegnerkarten1));
        assertArrayEquals(backs(9), cards(R.id.layoutGegnerkarten2));
        // The last-trick button stays hidden while the first trick is open.
        assertTrue(!shown(R.id.letzterStichButton));
        tap(31);
        sent("skatNein", "!trumpf~?~3#schwarz", "sagReJa", "schenkInteresse", "!checkCard~?~32", "!checkCard~?~31");

        // the fourth card starts a new trick; the last one can be looked at
        TestSupport.idleUntil(() -> tableCard(0) == 31);
        // When the own card leads a new trick, the other seats' slots are cleared.
        assertEquals(-1, tableCard(1));
        assertEquals(-1, tableCard(2));
        click(R.id.letzterStichButton);
        assertTrue(shown(R.id.layoutLetzterStich));
        // The previous trick, in the order the last-trick layout holds its children.
        assertArrayEquals(new int[] { 32, 30, 29 }, cards(R.id.layoutInnerLetzterStich));
    }

    @Test
    public void nullOuvertIsDefended() throws Exception {
        join("null", () -> shown(R.id.layoutContra));
        // An opponent declared Null and holds the crown at place 1, so the own seat is offered
        // Contra.
        assertEquals("Spiel: Null", text(R.id.textViewTrumpfAnzeige));
        assertTrue(shown(R.id.imageViewAlleinspieler1));
        // Buben and Zehnen in their suits, the declarer's hand open
        assertArrayEquals(new int[] { 1, 2, 6, 29, 8, 13, 30, 12, 22, 27 }, cards(R.id.layoutContentHandkarten));
        // The declarer's open hand shows real values rather than backs.
        assertArrayEquals(new int[] { 3, 4, 5, 15, 16, 17, 18, 9, 10, 11 }, cards(R.id.layoutGegnerkarten1));
        click(R.id.buttonContra);
        TestSupport.idleUntil(() -> shown(R.id.layoutSchenkenInitiativ));
        assertTrue(!shown(R.id.layoutContra));
        click(R.id.buttonNichtSchenkenInitiativ);
        TestSupport.idleUntil(() -> shown(R.id.layoutSchenkenMitspieler));
        click(R.id.buttonSchenkenMitspieler);
        // Contra, then declining the first offer, then agreeing with the partner, in this order.
        sent("sagContra", "schenkNein", "schenkJa");

        // Bernd's card leaves his open hand; Carla thinks
        TestSupport.idleUntil(() -> shown(R.id.imageViewSanduhr2));
        // The declarer has played one card, which leaves the open hand, and the hourglass moves
        // from place 1 to place 2.
        assertEquals(3, tableCard(1));
        assertArrayEquals(new int[] { 4, 5, 15, 16, 17, 18, 9, 10, 11 }, cards(R.id.layoutGegnerkarten1));
        assertTrue(!shown(R.id.imageViewSanduhr1));
        assertTrue(!shown(R.id.layoutSchenkenMitspieler));
    }

    @Test
    public void opponentsHandsAreHiddenAgainInTheNextDeal() throws Exception {
        // a game in which both opponents' hands were open, then a new deal: Bernd's card leaves his backs
        join("nextDeal", () -> tableCard(1) == 5);
        // After a new deal the seat at place 1 shows backs again, nine of them after its first
        // card, and the other side shows ten.
        assertArrayEquals(backs(9), cards(R.id.layoutGegnerkarten1));
        assertArrayEquals(backs(10), cards(R.id.layoutGegnerkarten2));
    }

    @Test
    public void ramschIsDeclaredAndSettled() throws Exception {
        join("ramsch", () -> shown(R.id.layoutGrandHand));
        // The deal is announced by a dialog before the Grand Hand question.
        assertEquals("Ramsch!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(R.id.buttonGrandHandNein);
        TestSupport.idleUntil(() -> shown(R.id.layoutSag));
        assertEquals("18", text(R.id.buttonSagWert));
        // In this deal the pass button reads Ramsch.
        assertEquals("Ramsch", text(R.id.buttonSagWeg));
        click(R.id.buttonSagWeg);
        TestSupport.idleUntil(() -> shown(R.id.layoutSkatAufnehmen));
        click(R.id.buttonSkatJa);
        TestSupport.idleUntil(() -> shown(R.id.layoutSkatOk));
        // Twelve cards with the skat picked up; two are then discarded.
        assertArrayEquals(new int[] { 29, 1, 2, 3, 15, 16, 8, 9, 10, 11, 22, 23 }, cards(R.id.layoutContentHandkarten));
        tap(11);
        tap(23);
        click(R.id.buttonSkatOk);

        TestSupport.idleUntil(() -> shown(R.id.layoutZurAbrechnung));
        // After the discard the hand holds ten cards again when the game is over.
        assertEquals(10, cards(R.id.layoutContentHandkarten).length);
        // Crowns appear at both other seats and not at the own seat; the one at place 1 uses the
        // jungfrau picture.
        assertTrue(!shown(R.id.imageViewAlleinspieler0) && shown(R.id.imageViewAlleinspieler1) && shown(R.id.imageViewAlleinspieler2));
        assertEquals(R.drawable.jungfrau, shadowOf(((ImageView) v(R.id.imageViewAlleinspieler1)).getDrawable()).getCreatedFromResId());
        click(R.id.buttonAbrechnung);
        assertTrue(shown(R.id.layoutAbrechnung));
        // Each settlement row holds a label and a value, joined with = so that a blank row reads
        // as a single =.
        List<String> rows = new ArrayList<>();
        ViewGroup zaehlen = (ViewGroup) v(R.id.layoutAbrechnungZaehlen);
        for (int i = 0; i < zaehlen.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) zaehlen.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
        }
        // The value follows from the rows: 55 Augen, times 2 for Jungfrau and times 2 for one
        // push, gives 220, shown as a loss of -220.
        assertEquals(Arrays.asList("Augen Anna=30", "Augen Bernd=25", "Augen Carla=55", "Augen Skat=10", "=",
                "Meiste Augen (Carla)=55", "Jungfrau=x 2", "1x geschoben=x 2", "Wert=-220"), rows);
        assertEquals("Carla hat verloren!", text(R.id.textViewAbrechnungTitel));
        // The own score column stays empty while column 2 gets the -220.
        assertEquals(0, ((ViewGroup) v(R.id.layoutAbrechnungPunkteColumn0)).getChildCount());
        assertEquals("-220", ((TextView) ((ViewGroup) v(R.id.layoutAbrechnungPunkteColumn2)).getChildAt(0)).getText().toString());
        ViewGroup br = (ViewGroup) v(R.id.layoutAbrechnungPunkteColumnBR);
        // Exactly one BR picture is shown in its column.
        assertEquals(1, br.getChildCount());
        assertEquals(R.drawable.br1, shadowOf(((ImageView) br.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(shown(R.id.bierlachsEndeLayout));

        click(R.id.buttonWeiter);
        // Continue is sent last, after all earlier texts of the hand.
        sent("grandHandNein", "sagNein", "skatJa", "!skatWeg~?~11#23", "continue");
        // Leaving the settlement shows the waiting layout and clears the hand and the score
        // column.
        assertTrue(!shown(R.id.layoutAbrechnung) && shown(R.id.layoutWarte));
        assertEquals(0, cards(R.id.layoutContentHandkarten).length);
        assertEquals(0, ((ViewGroup) v(R.id.layoutAbrechnungPunkteColumn2)).getChildCount());
    }

    @Test
    public void seatsSpeakWithTheirSoundSets() throws Exception {
        join("sound", () -> shown(R.id.layoutSag));
        click(R.id.buttonSagWert);
        // The wait ends when the game is shown and seven players have been created.
        TestSupport.idleUntil(() -> text(R.id.textViewTrumpfAnzeige).equals("Spiel: Grand Hand") && players.size() == 7);
        List<String> sounds = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            // Every collected player must have been started, not just created.
            assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
            // The trailing _<number> is cut once, so an entry such as role_reizen_18_3 compares as
            // role_reizen_18.
            sounds.add(activity.getResources().getResourceEntryName(p.getSourceResId()).replaceAll("_\\d+$", ""));
        }
        // Carla's "Kein Sound" plays nothing
        assertEquals(Arrays.asList("role_reizen_18", "alex_reizen_20", "role_weg", "role_aufnehmen", "role_grand_hand",
                "alex_contra", "role_re"), sounds);
    }
}
