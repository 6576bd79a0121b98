/*
 * Drives each screen reached from the menu against a local SkatServer fed from a JSON data file,
 * after signing in through the real login flow. Before each test, the server is started and a
 * Google account is set for tests. The login activity is then built, and the intent it starts is
 * used to build the menu. Every screen is then opened through open, which clicks a menu button and
 * builds the activity from the intent that the click started. Server answers arrive on other
 * threads, so checks wait with TestSupport.idleUntil. Helpers flatten list rows and table rows
 * into "|"-joined strings for comparison.
 */
package de.brirarex.jskatforandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import de.brirarex.jskatforandroid.gui.FreundeActivity;
import de.brirarex.jskatforandroid.gui.GamelistActivity;
import de.brirarex.jskatforandroid.gui.LoginActivity;
import de.brirarex.jskatforandroid.gui.MainActivity;
import de.brirarex.jskatforandroid.gui.MenuActivity;
import de.brirarex.jskatforandroid.gui.OptionsActivity;
import de.brirarex.jskatforandroid.gui.RecordedGameChooseActivity;
import de.brirarex.jskatforandroid.gui.statistics.StatistikActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import skatserver.SkatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-9 and 11: each screen opened by its menu button, logged in as Anna on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * One test stops this server and replaces it, so tearDown stops whichever server is running
     * last.
     */
    private SkatServer server;
    /**
     * Built in logIn. Every screen is opened from it, and its SharedPreferences are the app's
     * "prefs" store.
     */
    private MenuActivity menu;

    @Before
    public void logIn() throws Exception {
        // Starting the server also writes its URL into prefs, so this must happen before the login
        // activity is built.
        server = TestSupport.startServer("stubs/skatserver/example.json");
        GoogleSignIn.setSignedInAccountForTest("anna@example.org");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next activity is started only after the server has answered. peek leaves the intent
        // queued, so the next line can take it with getNextStartedActivity.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The menu's own server call has finished once its dialog is up, so tests start clicking
        // on a settled menu.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null); // the server's message
    }

    @After
    public void tearDown() throws Exception {
        // Clears the test account, so the next test does not start already signed in.
        GoogleSignIn.setSignedInAccountForTest(null);
        server.stop();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click is matched with its own
     * intent. The test fails when the button starts a screen other than the expected one. The
     * screen is returned after create, start and resume.
     */
    private <T extends Activity> T open(int button, Class<T> screen) {
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Each row's texts, "|" between a row's views, "(off)" after a disabled one. */
    private static List<String> texts(ListView list) {
        // A row that is itself a TextView counts as one entry. In any other row, every child is
        // cast to TextView. Example: a row whose children are an enabled "X" and a disabled "+"
        // gives "X|+(off)". Rows are built fresh with no convertView, so they show the adapter's
        // current data.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TextView) {
                texts.add(((TextView) row).getText().toString());
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                TextView v = (TextView) ((ViewGroup) row).getChildAt(j);
                text.append(j > 0 ? "|" : "").append(v.getText()).append(v.isEnabled() ? "" : "(off)");
            }
            texts.add(text.toString());
        }
        return texts;
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row view anew and passes the position as both position and id. This triggers
        // the list's item-click listener the way a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static AlertDialog latestDialog() {
        // The cast fails when the newest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openTablesListRefreshAndJoin() throws Exception {
        GamelistActivity screen = open(R.id.buttonSpielBeitreten, GamelistActivity.class);
        ListView list = screen.findViewById(R.id.listViewGames);
        // Three rows: a fixed first row for opening a new table, then one row per table in the
        // data file.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Neuen Tisch eröffnen", "Bernds Tisch - 1/3 Spieler", "Privatrunde - 2/3 Spieler (Privat)"), texts(list));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.layoutContentGameList);
        // The listener is a private field, so reflection is used to call it directly.
        // setRefreshing(true) first puts the view in the state a pull leaves, so the wait for
        // isRefreshing to turn false shows that the reload has finished.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // a pull ends in it
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.idleUntil(() -> !swipe.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is the first table. Tapping it starts MainActivity with connectDirectly set and a
        // WebSocket address built from the server's WebSocket port and the table's path.
        tapRow(list, 1);
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), join.getComponent().getClassName());
        assertTrue(join.getBooleanExtra("connectDirectly", false));
        assertEquals("ws://127.0.0.1:" + server.getWsPort() + "/bernd", join.getStringExtra("serverAddress"));
    }

    @Test
    public void friendsRemoveSearchAndAdd() throws Exception {
        FreundeActivity screen = open(R.id.buttonFreundeVerwalten, FreundeActivity.class);
        ListView friends = screen.findViewById(R.id.listViewFreunde);
        ListView found = screen.findViewById(R.id.listViewFreundeSuchen);
        TestSupport.idleUntil(() -> friends.getAdapter() != null);
        // One friend, shown as a name and a remove button.
        assertEquals(List.of("Bernd|Entfernen"), texts(friends));

        // The handler is called directly, with null as the clicked view.
        screen.sucheFreundeButtonAction(null); // empty search: everyone with a nickname but Anna
        TestSupport.idleUntil(() -> found.getAdapter() != null);
        // The add button is disabled for someone who is already a friend, which the "(off)" mark
        // shows.
        assertEquals(List.of("Bernd|+(off)"), texts(found));

        // The current adapter is kept so the wait below can tell that the list was reloaded with a
        // new adapter.
        Adapter before = friends.getAdapter();
        ((ViewGroup) friends.getAdapter().getView(0, null, friends)).getChildAt(1).performClick();
        assertEquals("Bernd wirklich aus der Freundesliste entfernen?", shadowOf(latestDialog()).getMessage());
        // Confirming removes the friend. After both lists reload, the friend list is empty and the
        // search result's add button becomes enabled again.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> friends.getAdapter() != before && friends.getAdapter().getCount() == 0);
        TestSupport.idleUntil(() -> texts(found).equals(List.of("Bernd|+")));

        Adapter removed = friends.getAdapter();
        ((ViewGroup) found.getAdapter().getView(0, null, found)).getChildAt(1).performClick();
        TestSupport.idleUntil(() -> friends.getAdapter() != removed);
        assertEquals(List.of("Bernd|Entfernen"), texts(friends));
        TestSupport.idleUntil(() -> texts(found).equals(List.of("Bernd|+(off)")));
    }

    @Test
    public void optionsLoadWrapSaveAndDiscard() throws Exception {
        // These stored values must show as radioSortierAbsteigend and radioSortierBubenLinks
        // checked, with checkBoxFarbenTrennen unchecked.
        menu.getSharedPreferences("prefs", 0).edit().putInt("sortierRichtung", 1).putInt("sortierFarbenTrennen", 1).commit();
        OptionsActivity screen = open(R.id.buttonSettings, OptionsActivity.class);
        Spinner sound = screen.findViewById(R.id.spinnerSoundsatz);
        // The sound set and the avatar are filled in asynchronously, so the test waits until both
        // have their loaded values.
        TestSupport.idleUntil(() -> "Alex".equals(sound.getSelectedItem()) && avatar(screen) == R.drawable.avatar_003);
        assertTrue(((RadioButton) screen.findViewById(R.id.radioSortierAbsteigend)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.radioSortierBubenLinks)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.checkBoxFarbenTrennen)).isChecked());

        // Stepping back wraps around: from avatar_003 the four steps go 002, 001, 000, then 012.
        // One step forward from 012 wraps to 000.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.buttonAvatarPrevious).performClick();
        }
        assertEquals(R.drawable.avatar_012, avatar(screen));
        screen.findViewById(R.id.buttonAvatarNext).performClick();
        assertEquals(R.drawable.avatar_000, avatar(screen));
        ((CheckBox) screen.findViewById(R.id.checkBoxFarbenTrennen)).setChecked(true);
        // Spinner index 2 is stored as soundsatz 2.
        sound.setSelection(2);
        // Going back asks whether to save. The positive button saves and finishes the screen.
        screen.onBackPressed();
        assertEquals("Möchten Sie die aktuellen Einstellungen speichern?", shadowOf(latestDialog()).getMessage());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals(0, menu.getSharedPreferences("prefs", 0).getInt("sortierFarbenTrennen", 1));
        assertEquals(2, menu.getSharedPreferences("prefs", 0).getInt("soundsatz", 0));
        menu.getSharedPreferences("prefs", 0).edit().putInt("soundsatz", 0).commit(); // "Flo" below is the server's

        OptionsActivity again = open(R.id.buttonSettings, OptionsActivity.class);
        Spinner sound2 = again.findViewById(R.id.spinnerSoundsatz);
        // On the second opening the avatar saved above, avatar_000, appears again.
        TestSupport.idleUntil(() -> "Flo".equals(sound2.getSelectedItem()) && avatar(again) == R.drawable.avatar_000);
        again.findViewById(R.id.buttonAvatarNext).performClick();
        again.onBackPressed();
        // The negative button discards, so the step to the next avatar is not stored and avatarId
        // stays 0.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(again::isFinishing);
        assertEquals(0, menu.getSharedPreferences("prefs", 0).getInt("avatarId", -1));
    }

    private static int avatar(OptionsActivity screen) {
        ImageView view = screen.findViewById(R.id.imageViewAvatar);
        // 0 means no drawable. Otherwise the result is the resource id the drawable was created
        // from, as Robolectric records it.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordedSessionsGamesAndReplayStart() throws Exception {
        RecordedGameChooseActivity screen = open(R.id.buttonRecordedGames, RecordedGameChooseActivity.class);
        ListView list = screen.findViewById(R.id.listViewRecordedGames);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        List<String> sessions = texts(list);
        assertEquals(1, sessions.size());
        // The date and time part is checked only by its pattern, not by a fixed value.
        assertTrue(sessions.get(0), sessions.get(0).matches("Gegner: Bernd, Carla - Anzahl Spiele: 2\\|\\d\\d\\.\\d\\d\\.20\\d\\d \\d\\d:\\d\\d"));

        Adapter before = list.getAdapter();
        // Tapping a session replaces the adapter with one that lists the session's games.
        tapRow(list, 0);
        TestSupport.idleUntil(() -> list.getAdapter() != before);
        List<String> games = texts(list);
        assertTrue(games.get(0), games.get(0).startsWith("Spiel: Kreuz   *   Alleinspieler: Anna   *   Wert: 24|"));
        assertTrue(games.get(1), games.get(1).startsWith("Spiel: Null   *   Alleinspieler: Bernd   *   Wert: -46|"));
        // The first game, worth 24, has a green background. The second, worth -46, has a red one.
        assertEquals(Color.GREEN, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

        // Tapping a game starts MainActivity in replay mode. Its spielData extra is the game's
        // JSON, which carries its spielId.
        tapRow(list, 0);
        TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), replay.getComponent().getClassName());
        assertTrue(replay.getBooleanExtra("recorded", false));
        assertTrue(replay.getStringExtra("spielData").contains("\"spielId\":101"));
    }

    @Test
    public void statisticsTableTextAndChart() throws Exception {
        StatistikActivity screen = open(R.id.buttonStatistik, StatistikActivity.class);
        TableLayout table = screen.findViewById(R.id.layoutStatisticTable);
        // The table is filled asynchronously, and the test waits until all 14 rows are present.
        TestSupport.idleUntil(() -> table.getChildCount() == 14);
        assertEquals("Anzahl Spiele", cell(table, 0, 1));
        // Percentages use a decimal comma: 2 out of 3 is shown as "66,7%".
        assertEquals("KARO|3|2|66,7%|45|15|0/0|1|0|0|0", row(table, 1));
        // The RAMSCH row leaves its last five cells empty, and cell 6 must have the dark grey
        // background.
        assertEquals("RAMSCH|3|2|66,7%|-20|-6|||||", row(table, 10));
        View greyed = ((TableRow) table.getChildAt(10)).getChildAt(6);
        assertEquals(Color.rgb(60, 60, 60), ((ColorDrawable) greyed.getBackground()).getColor());
        TextView special = screen.findViewById(R.id.specialStatisticsText);
        TestSupport.idleUntil(() -> special.getText().length() > 0);
        assertEquals("Hoechstes Spiel: Grand Hand, 96 Punkte\nLaengste Serie gewonnener Spiele: 4", special.getText().toString());

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        // The chart view exists only after its page has been created, so the test first waits for
        // the view and then for its data.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.wertungszahlHistoryChart) != null);
        LineChart chart = screen.findViewById(R.id.wertungszahlHistoryChart);
        TestSupport.idleUntil(() -> chart.getData() != null);
        List<String> lines = new ArrayList<>();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            // Each line is summarised as label, entry count and the Y value of its third entry.
            lines.add(set.getLabel() + ":" + set.getEntries().size() + ":" + set.getEntries().get(2).getY());
        }
        // Sorting makes the comparison independent of the order of the data sets.
        lines.sort(null);
        assertEquals(List.of("Anna:3:1020.0", "Bernd:3:985.5"), lines);
    }

    @Test
    public void statisticsClosedBeforeTheAnswersCome() throws Exception {
        // The test passes when handling the late answers during the second of idling after destroy
        // throws nothing.
        menu.findViewById(R.id.buttonStatistik).performClick();
        ActivityController<StatistikActivity> screen = Robolectric.buildActivity(StatistikActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        // back from the last page the table asks again, and the screen is left before the answer is handled
        ViewPager pager = screen.get().findViewById(R.id.pager);
        // Passing false switches pages at once, without a scroll animation.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        screen.pause().stop().destroy();
        TestSupport.idleFor(1000);
    }

    @Test
    public void chartOfMoreThanFourPlayersRepeatsTheColours() throws Exception {
        // Copies one player's history under three more names to get five players. The result is
        // written to a temp file, and the server is restarted with it.
        JsonObject data = new Gson().fromJson(Files.readString(Paths.get("stubs/skatserver/example.json")), JsonObject.class);
        JsonObject history = data.getAsJsonObject("statistics").getAsJsonObject("wertungszahl");
        for (String player : List.of("Carla", "Dora", "Emil")) {
            history.add(player, history.get("Bernd"));
        }
        File file = File.createTempFile("five-players", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        server.stop();
        // Starting the new server points prefs at it, replacing the URL of the stopped one.
        server = TestSupport.startServer(file.getPath());

        StatistikActivity screen = open(R.id.buttonStatistik, StatistikActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.idleUntil(() -> screen.findViewById(R.id.wertungszahlHistoryChart) != null);
        LineChart chart = screen.findViewById(R.id.wertungszahlHistoryChart);
        TestSupport.idleUntil(() -> chart.getData() != null);
        List<ILineDataSet> sets = chart.getData().getDataSets();
        assertEquals(5, sets.size());
        // The fifth line reuses the first line's colour.
        assertEquals(sets.get(0).getColor(), sets.get(4).getColor());
    }

    private static String cell(TableLayout table, int row, int column) {
        // Throws when the cell at that position is not a TextView inside a TableRow.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String row(TableLayout table, int row) {
        StringBuilder text = new StringBuilder(cell(table, row, 0));
        // Joins every cell of the row after the first with "|".
        for (int i = 1; i < ((TableRow) table.getChildAt(row)).getChildCount(); i++) {
            text.append("|").append(cell(table, row, i));
        }
        return text.toString();
    }

    @Test
    public void failedCallShowsErrorDialogOnEachScreen() throws Exception {
        // With the server stopped before any screen opens, every screen's first call fails.
        server.stop();
        List<Activity> screens = List.of(open(R.id.buttonSpielBeitreten, GamelistActivity.class),
                open(R.id.buttonFreundeVerwalten, FreundeActivity.class), open(R.id.buttonSettings, OptionsActivity.class),
                open(R.id.buttonRecordedGames, RecordedGameChooseActivity.class), open(R.id.buttonStatistik, StatistikActivity.class));
        for (Activity screen : screens) {
            // All shown dialogs are kept in one list, so owner matches each error dialog to the
            // screen that showed it.
            TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> owner(d) == screen
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith("Fehler bei der Kommunikation mit dem Server: ")));
        }
    }

    private static Context owner(Dialog dialog) {
        // A dialog's context may be a wrapper around the activity. Unwrapping stops at the first
        // Activity, or at a context that is not a wrapper.
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
