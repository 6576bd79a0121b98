/*
 * Runs the three-seat card table screen: it joins a game over SkatClient, turns the client's
 * messages into changes on screen, and sends the user's taps back as ClientMessages. Messages
 * reach the UI thread through SkatClientHandler, whose handleMessage branches on the what-code to
 * JSON handling, server command handling, dialogs and timer callbacks. Seat ids 0 to 2 index the
 * parallel arrays of per-seat views, names and hands, and initPlaces must run before most table
 * methods because it fills those arrays. The same screen also replays a recorded game from JSON,
 * stepping forward and back through skat exchanges and tricks with RecordState. Across games it
 * keeps a settlement sheet whose point rows and Bock-Ramsch stroke markers build up until a
 * Bierlachs end clears them.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.brirarex.jskatforandroid.AbrechnungsGenerator;
import de.brirarex.jskatforandroid.BitmapHelper;
import de.brirarex.jskatforandroid.ClientMessages;
import de.brirarex.jskatforandroid.CloseReason;
import de.brirarex.jskatforandroid.Constants;
import de.brirarex.jskatforandroid.FriendItem;
import de.brirarex.jskatforandroid.GlobalContext;
import de.brirarex.jskatforandroid.HttpAnswer;
import de.brirarex.jskatforandroid.KartenComparator;
import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.RecordState;
import de.brirarex.jskatforandroid.ServerMessages;
import de.brirarex.jskatforandroid.SkatClient;
import de.brirarex.jskatforandroid.SkatData;
import de.brirarex.jskatforandroid.StichData;
import de.brirarex.jskatforandroid.StringMessage;
import de.brirarex.jskatforandroid.data.AccountDetails;
import de.brirarex.jskatforandroid.data.GameData;
import de.brirarex.jskatforandroid.data.GameSettings;
import de.brirarex.jskatforandroid.data.GameState;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.FriendsService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class MainActivity extends LifecycleActivity implements HttpAnswer {

    /**
     * Set the first time seat 0 gets a gameSettings message, so only that first message is turned
     * into loading the stored settings instead of adopting the server's.
     */
    private boolean mGameSettingsInitialized;
    /**
     * True only while loadGameSettings writes stored values into the widgets, so the spinner
     * listeners do not treat those writes as user edits.
     */
    private boolean mNoSpinnerAction;
    /**
     * Packed sort mode built by loadSortier and handed to KartenComparator each time showKarten
     * sorts a hand.
     */
    private int mSortierModus;
    /**
     * Replay position (skat step, trick index, cards on the table, last seat that played); it is
     * only created and used when a recorded game is replayed.
     */
    private RecordState mRecState;
    /**
     * Parsed recorded game; every forward and back step of the replay reads its skat entries and
     * tricks from here.
     */
    private GameData mRecordedGameData;
    /**
     * First skat card from SKAT_0, held until SKAT_1 arrives so both cards are added to the hand
     * in one setSkat call.
     */
    private int mSkat0;
    /**
     * Seat the server reports through UPDATE_LAST_VORHAND; letzterStichButtonAction lays out the
     * previous trick starting from this seat.
     */
    private int mLastVorhand;
    /**
     * Set when a second ouvertCards message arrives while mOuvert is already true; from then on
     * removeKarte removes real card ids for every seat instead of card backs.
     */
    private boolean mShowOpponentCards;
    /**
     * One view per card id, index equal to id, created by loadPermanentCards; assignCard hands out
     * these shared views for ids above 0, so one card's view can sit in only one container at a
     * time.
     */
    private Karte permanentCards[] = new Karte[33];
    /**
     * Pool of card-back views; assignCard reuses a back that has no parent and only creates a new
     * one when every pooled back is in use.
     */
    private List<Karte> permanentCardBacks = new ArrayList<>();
    /**
     * One timer per seat that hides that seat's chat bubble; a newer message cancels and replaces
     * the seat's timer so the bubble stays up for the full time again.
     */
    private Timer mChatTimer[] = new Timer[3];
    /**
     * Timer that lowers the raised skat cards after two seconds; setSkat cancels the previous one
     * before scheduling, so only one delayed lowering is pending.
     */
    private Timer mSkatTimer;
    /**
     * Created on the UI thread in onCreate; TimerTask threads post their work through it because
     * views may only be changed on the UI thread.
     */
    public Handler mHandler;

    /**
     * Null until joinGame connects, and stays null during a replay.
     */
    private SkatClient mSkatClient;
    final long CONNECTION_TIMEOUT = 5000;
    /**
     * Together with mNachrichtenQueue this keeps to one message box at a time: notices that arrive
     * while a box is open wait in the queue and are shown one by one as each box is dismissed.
     */
    private boolean mMsgBoxVisible = false;
    private SharedPreferences mPrefs;
    private Queue<String> mNachrichtenQueue = new LinkedList<>();

    /**
     * Seat id from the last WAIT_OR_END message; waitOrEndEndButtonAction sends it back with
     * WAIT_END.
     */
    private int mNoReaction = 0;

    /**
     * True while the settlement is shown or its button is pending; showChatMessage drops chat
     * bubbles during that time.
     */
    private boolean mAbrechnung = false;
    /**
     * True from KARTE_LEGEN until the own card is laid by karteLegen; cardClicked only sends
     * CHECK_CARD while it is set.
     */
    private boolean mLegeKarte = false;
    /**
     * True while the user picks two cards to discard; cardClicked then raises and lowers cards
     * instead of playing them.
     */
    private boolean mChooseSkat = false;
    /**
     * Second sort flag for KartenComparator, set by buben10erEinsortieren and reset by clearField
     * at the start of each game.
     */
    private boolean mBuben10erEinsortiert = false;
    /**
     * Set when a game data message reports the Bierlachs end; the next clearField then wipes the
     * whole settlement sheet.
     */
    private boolean mClearAbrechnung = false;

    /**
     * Nickname from preferences; startGameRecord compares it with the recorded player names to
     * pick the seat to view the replay from.
     */
    private String mAccountName = "";
    /**
     * Per-seat data indexed by seat id, filled from userInfo messages or the recorded game.
     */
    private String[] mUserName = new String[3];
    private int mSpielerId = 0;
    private String[] mSoundSatz = new String[3];
    private int[] mAvatar = new int[3];
    /**
     * Settings last shown or sent; the Bock-Ramsch and Ramsch spinner listeners compare the
     * selected position against its fields.
     */
    private GameSettings mGameSettings = new GameSettings();
    /**
     * Per seat, the card views currently in that hand in sorted order; each entry is null until
     * showKarten first fills that seat.
     */
    private List<Karte>[] mKarten = new ArrayList[3];
    /**
     * Per seat, the view of the card that seat has on the table in the current trick; initPlaces
     * replaces these views on every call.
     */
    private Karte[] mTischKarten = new Karte[3];
    /**
     * Views for the previous-trick overlay, positioned like the table cards of the same seat.
     */
    private Karte[] mLetzterStichKarten = new Karte[3];
    /**
     * Two views showing the skat in the skat info overlay.
     */
    private Karte[] mSkatInfo = new Karte[2];
    /**
     * Set by ouvertCards; mOuvertPlayer is the seat whose cards are shown face up, and removeKarte
     * removes that seat's real card ids instead of backs.
     */
    private boolean mOuvert = false;
    private int mOuvertPlayer = 0;
    /**
     * Card ids of the previous trick by seat, captured by karteLegen when a card is laid while all
     * three table cards are still showing.
     */
    private int[] mLetzterStich = new int[] { 0, 0, 0 };

    /**
     * Running card points per seat during a replay, raised when a trick completes and lowered when
     * it is stepped back.
     */
    private int[] mRecordedAugen = new int[] { 0, 0, 0 };
    /**
     * True in replay mode; it changes the back button, hides the chat button and makes removeKarte
     * remove real card ids for all seats.
     */
    private boolean mRecorded = false;

    /**
     * Per-seat view arrays; initPlaces fills them so the index is the seat id, not the screen
     * position.
     */
    private ImageView[] mImageViewAvatar = new ImageView[3];
    private ImageView[] mSanduhr = new ImageView[3];
    private ImageView[] mAlleinspieler = new ImageView[3];
    private TextView[] mReizFields = new TextView[3];
    private TextView[] mUserNamesTisch = new TextView[3];
    private View[] mChatAnzeige = new View[3];
    private TextView[] mTextViewChatAnzeige = new TextView[3];
    private Karte[] mRecordedSkat = new Karte[2];
    private TextView[] mRecordedAugenView = new TextView[3];

    /**
     * Score standings from the previous game data message; makeAbrechnung compares new standings
     * with these to decide the title and which columns get a new row.
     */
    private int[] mLastPkte = new int[] { 0, 0, 0 };

    // BR Ergebnislisten
    private int brCounter = 0;
    /**
     * brCounter is the index of the Bock-Ramsch image currently being struck off; brStriche
     * counts strokes on it and wraps at 6, or at 9 when br9 is set.
     */
    private int brStriche = 0;

    /**
     * Stroke images for the 6-game marker; the index is brStriche after increment, so 1..6 are
     * used and 0 is the fresh marker.
     */
    private int brResources[] = new int[] { R.drawable.br0, R.drawable.br1,
            R.drawable.br2, R.drawable.br3, R.drawable.br4, R.drawable.br5,
            R.drawable.br6 };

    /**
     * Stroke images for the 9-game marker; used as brResourcesX[brStriche] with brStriche in
     * 1..9.
     */
    private int brResourcesX[] = new int[] { R.drawable.brx0, R.drawable.brx1,
            R.drawable.brx2, R.drawable.brx3, R.drawable.brx4, R.drawable.brx5,
            R.drawable.brx6, R.drawable.brx7, R.drawable.brx8, R.drawable.brx9 };

    /**
     * Marker images in the Bock-Ramsch column, one per block of six or nine games; the entry at
     * brCounter is the one being struck.
     */
    private List<ImageView> brViews = new ArrayList<>();
    /**
     * Asks makeAbrechnung to add a fresh marker; set by ADD_BOCK_RAMSCH_SYMBOL and reset by
     * clearField.
     */
    private boolean addBockRamsch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The handler must exist before anything can post to it, including the timers and the
        // client created in joinGame.
        createSkatClientHandler();

        // Background images are scaled to view sizes that are only known after the first layout
        // pass, so loading is deferred.
        setupImageLoading();

        initChatComponents();

        Intent lastIntent = getIntent();
        // Preferences are read before initSpinners, whose selection of item 1 leads to
        // loadGameSettings reading from mPrefs.
        mPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        mAccountName = mPrefs.getString("nickname", "DUMMY");

        initSpinners();

        // Every direct child of layoutAll starts hidden; connecting shows the lobby and a replay
        // shows the table.
        hideAll();

        // The launching intent picks the mode: a direct connection to the given address, a replay
        // of the passed game JSON, or neither, in which case the screen stays hidden.
        if (lastIntent.getBooleanExtra("connectDirectly", false)) {
            joinGame(lastIntent.getStringExtra("serverAddress"));
        } else if (lastIntent.getBooleanExtra("recorded", false)) {
            mRecorded = true;
            startGameRecord(lastIntent.getStringExtra("spielData"));
        }
    }

    /**
     * The chat button opens a text dialog; Senden sends the typed text as CHAT_MESSAGE exactly as
     * entered, including an empty text.
     */
    private void initChatComponents() {
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Chat Nachricht:");

                final EditText input = new EditText(MainActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                builder.setPositiveButton("Senden", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String message = input.getText().toString();
                        mSkatClient.sendMessage(ClientMessages.CHAT_MESSAGE, message);
                    }
                });
                builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Widths and heights are zero before the table has been laid out, so image loading waits for
     * the first global layout callback.
     */
    private void setupImageLoading() {
        final View mainContentView = findViewById(R.id.layoutContentTable);
        mainContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removing the listener first makes the loading run only once; later layout passes
                // would otherwise reload every background.
                mainContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                loadImages();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; all other items go to the default
        // handling.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Closes the connection when the screen goes away; any exception from close, including the one
     * from a null client in a replay, is ignored so super.onDestroy still runs.
     */
    public void onDestroy() {
        try {
            mSkatClient.close();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A live game asks for confirmation because leaving ends the game; a replay leaves at
        // once.
        if (!mRecorded) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("Wirklich Beenden? Das aktuelle Spiel kann nicht forgesetzt werden!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finish current activity
                            finish();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    }).create();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each background is decoded at the measured size of its view through BitmapHelper, so this
     * must run after layout as arranged in setupImageLoading.
     */
    private void loadImages() {
        View v = findViewById(R.id.layoutContentLinkerSpieler);
        v.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_left, v.getWidth(), v.getHeight()));

        View v1 = findViewById(R.id.layoutContentRechterSpieler);
        v1.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_right, v1.getWidth(), v1.getHeight()));

        View v2 = findViewById(R.id.layoutContentTableCenter);
        v2.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_tisch, v2.getWidth(), v2.getHeight()));

        View v3 = findViewById(R.id.layoutContentHandkartenWrapper);
        v3.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_bottom, v3.getWidth(), v3.getHeight()));

        View v4 = findViewById(R.id.layoutBlockDoppelseitig);
        v4.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.block_doppelseitig, v4.getWidth(), v4.getHeight()));

        View v5 = findViewById(R.id.layoutRecordedAbrechnungInner);
        v5.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.block, v5.getWidth(), v5.getHeight()));

        View v6 = findViewById(R.id.layoutContentLobby);
        v6.setBackground(BitmapHelper.getDrawable(getResources(), R.drawable.bg_lobby, v6.getWidth(), v6.getHeight()));
    }

    /**
     * An empty HTTP result invalidates the stored session through GlobalContext.
     */
    public void onEmptyResult(String msg) {
        GlobalContext.invalidateSession(this);
    }

    /**
     * Spinner item positions double as the int values of GameSettings.bockRamsch and ramsch:
     * showCurrentGameSettings selects by those values and gameSettingsChangeAction reads the
     * positions back.
     */
    private void initSpinners() {
        ArrayAdapter<CharSequence> spinnerArrayAdapterSpielart = new ArrayAdapter<>(this, R.layout.multiline_spinner_item);
        spinnerArrayAdapterSpielart.addAll("Individuell", "Wie letztes Spiel", "Nach Skatordnung");
        Spinner spinnerSpielart = findViewById(R.id.spinnerSpieleinstellungen);
        spinnerSpielart.setAdapter(spinnerArrayAdapterSpielart);

        ArrayAdapter<CharSequence> spinnerArrayAdapterBockRamsch = new ArrayAdapter<>(this, R.layout.multiline_spinner_item);
        spinnerArrayAdapterBockRamsch.addAll("Ohne Bock-Ramsch", "Bock Ramsch wenn 100 Punkte überschritten werden", "Immer Bock-Ramsch", "Nur Ramsch", "Immer 6 Bock 3 Ramsch");
        Spinner spinnerBockRamsch = findViewById(R.id.spinnerBockRamsch);
        spinnerBockRamsch.setAdapter(spinnerArrayAdapterBockRamsch);

        ArrayAdapter<CharSequence> spinnerArrayAdapterRamsch = new ArrayAdapter<>(this, R.layout.multiline_spinner_item);
        spinnerArrayAdapterRamsch.addAll("Ohne Aufnehmen", "Mit Aufnehmen", "Nur bei Bock-Ramsch mit Aufnehmen");
        Spinner spinnerRamsch = findViewById(R.id.spinnerRamschModus);
        spinnerRamsch.setAdapter(spinnerArrayAdapterRamsch);

        // Mode spinner: position 1 reloads the stored settings, position 2 applies a fixed preset,
        // position 0 keeps the widgets as they are.
        spinnerSpielart.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position == 1) {
                    loadGameSettings();
                } else if (position == 2) {
                    // Nach Skatordnung
                    mGameSettings.bockRamsch = 0;
                    mGameSettings.ramsch = 0;
                    mGameSettings.bierlachs = false;
                    mGameSettings.contra = false;
                    mGameSettings.schenken = false;
                    mGameSettings.alleWegRamsch = false;
                    showCurrentGameSettings();
                }
                // Passing null reads all widgets into new settings and sends them without
                // switching the mode spinner back to Individuell.
                gameSettingsChangeAction(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinnerBockRamsch.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A selection equal to mGameSettings was set from code (loadGameSettings, the
                // server's settings), even when it is reported later on layout, so it does not
                // switch the mode back to "Individuell".
                if (!mNoSpinnerAction && position != mGameSettings.bockRamsch) {
                    gameSettingsChangeAction(findViewById(R.id.spinnerBockRamsch));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinnerRamsch.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same guard as the Bock-Ramsch spinner: code-made selections equal to the current
                // settings do not count as edits.
                if (!mNoSpinnerAction && position != mGameSettings.ramsch) {
                    gameSettingsChangeAction(findViewById(R.id.spinnerRamschModus));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Starting on Wie letztes Spiel fills the widgets with the settings stored after the last
        // game.
        spinnerSpielart.setSelection(1);
    }

    private void createSkatClientHandler() {
        mHandler = new SkatClientHandler(this);
    }

    /**
     * Runs on the UI thread for every message posted to mHandler and branches on the what-code;
     * the mapper is only used by the JSON branch.
     */
    public void handleMessage(Message msg) {
        if (isFinishing()) {
            // Prevent showing dialogs if activity is in finishing state.
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        switch (msg.what) {
            case 1:
                // get messages from server
                handleJsonMessage(msg, mapper);
                break;
            // The object is a string shown in a message box.
            case 2:
                msgBox((String) msg.obj);
                break;
            // Not cancelable, so the only way out is OK, which closes the screen.
            case 3:
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setMessage("Es konnte keine Verbindung zum Server hergestellt werden.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
                break;
            // Posted by the skat timer two seconds after setSkat: every own card, including the
            // two raised skat cards, is lowered, and discard selection starts, in which
            // cardClicked raises up to two cards.
            case 4:
                for (Karte k : mKarten[mSpielerId]) {
                    k.setTopMargin(getResources().getDimensionPixelSize(R.dimen.card_margin_top));
                }
                mChooseSkat = true;

                findViewById(R.id.layoutSkatOk).setVisibility(View.VISIBLE);
                findViewById(R.id.buttonSkatOk).setVisibility(View.VISIBLE);
                break;
            // Posted by a chat timer; the object is the seat whose bubble is hidden.
            case 5:
                int pId = (int) msg.obj;
                mChatAnzeige[pId].setVisibility(View.INVISIBLE);
                break;
            // A null object does nothing; a reason phrase that maps to a known message shows its
            // text and closes on OK, a known message without a case here does nothing, and an
            // unknown phrase offers a reconnect.
            case 6:
                // Handle close connection
                if (msg.obj != null) {
                    CloseReason cr = (CloseReason) msg.obj;

                    ServerMessages message = ServerMessages.getByMsgText(cr.getReasonPhrase());
                    if (message != null) {
                        // Handle error messages
                        switch (message) {
                            case KICKED:
                                showFinishingMessage("Du wurdest vom Server gekickt!");
                                break;
                            case NOT_A_FRIEND:
                                showFinishingMessage("Dieses Spiel ist privat und du stehst nicht auf der Freundeliste des Hosts.");
                                break;
                            case TOO_MANY_SESSIONS:
                                showFinishingMessage("Du hast zu viele Sessions in zu kurzer Zeit gestartet. Bitte warte einen Moment.");
                                break;
                            case WRONG_PASSWORD:
                                showFinishingMessage("Du konntest nicht richtig authentifiziert werden. Bitte logge dich ein mal aus und wieder ein und versuche es nochmal.");
                                break;
                            case VERSION_OUTDATED:
                                showFinishingMessage("Deine App ist veraltet und wird nicht mehr unterstützt. Bitte update die App im Google App-Store.");
                                break;
                            case NO_AUTHENTIFICATION:
                                showFinishingMessage("Der Login auf dem Server schlägt fehl. Stelle sicher dass dein Passwort korrekt ist.");
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Unknown close reason, suggest to reconnect
                        showReconnectDialog();
                    }
                }
                break;
            // Command text plus optional content; texts that map to no ServerMessages value are
            // ignored.
            case 7:
                StringMessage sm = (StringMessage) msg.obj;
                ServerMessages message = ServerMessages.getByMsgText(sm.message);
                if (message != null) {
                    handleServerMessage(message, sm.content);
                }
                break;
            case 8:
                showReconnectDialog();
                break;
        }
    }

    /**
     * JA reconnects the existing client; NEIN closes the screen.
     */
    private void showReconnectDialog() {
        AlertDialog.Builder message = new AlertDialog.Builder(MainActivity.this);
        message.setMessage("Die Verbindung zum Server wurde unterbrochen. Soll versucht werden die Verbindung wieder herzustellen?").setCancelable(false).setPositiveButton("JA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reconnect();
            }
        }).setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertMessage = message.create();
        alertMessage.show();
    }

    /**
     * Server messages come in two groups. Those without content (content == null) are commands or
     * phase changes. Those with content carry a value that is usually a seat id or a number and is
     * parsed with Integer.parseInt, which throws on text that is not a number.
     */
    private void handleServerMessage(ServerMessages message, String content) {
        if (content == null) {
            switch (message) {
                case GET_VERSION:
                    // Send the version to the server
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int version = pInfo.versionCode;
                        JSONObject json = new JSONObject();
                        json.put("type", "clientVersion");
                        json.put("version", version);
                        mSkatClient.sendRaw(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_AUTH:
                    // Send the Google ID token to the server
                    try {
                        // Without a token the object stays empty and the empty JSON object is
                        // still sent after the half-second pause.
                        JSONObject json = new JSONObject();
                        String auth = ((MyApplication) getApplication()).getGoogleIdToken();
                        if (auth != null && !auth.isEmpty()) {
                            json.put("type", "googleAuth");
                            json.put("token", auth);
                        }
                        Thread.sleep(500);
                        mSkatClient.sendRaw(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_GAME:
                    // Settings are stored when the game starts so Wie letztes Spiel can restore
                    // them in a later lobby; showSpieltisch then runs initTable to reset the
                    // table.
                    saveGameSettings();
                    showSpieltisch();
                    break;
                case REACTION_WARNING:
                    msgBox("Es wird auf Ihre Aktion gewartet!");
                    break;
                case SHOW_LOBBY_ACTIVE:
                    // The two lobby commands differ only in whether this client gets the host
                    // controls.
                    showLobby(true);
                    break;
                case SHOW_LOBBY_PASSIVE:
                    showLobby(false);
                    break;
                case SHOW_SKAT_FRAGE:
                    showSkatFrage();
                    break;
                case SHOW_TRUMPF_WAEHLEN_HAND:
                    showTrumpfWaehlenHand();
                    break;
                case SHOW_TRUMPF_WAEHLEN:
                    showTrumpfWaehlen();
                    break;
                case SHOW_SAG_RAMSCH:
                    showSagRamsch();
                    break;
                // Enables playing a card and shows the own-turn sign.
                case KARTE_LEGEN:
                    enableCards();
                    break;
                case SKAT_ACCEPTED:
                    skatWeg();
                    break;
                case SKAT_DENIED:
                    skatDenied();
                    break;
                case SHOW_SKAT_FRAGE_RAMSCH:
                    // The Ramsch variant of the pick-up question uses the same dialog as a normal
                    // game.
                    showSkatFrage();
                    break;
                case BUBEN_10ER_EINSORTIEREN:
                    // Switches the sort flag and re-sorts the own hand at once.
                    buben10erEinsortieren();
                    break;
                case RAMSCH:
                    addNotice("Ramsch!");
                    break;
                case HIDE_WAIT_LABEL:
                    hideWaitLabel();
                    break;
                case SHOW_SCHENK_FRAGE:
                    showSchenkFrage(false);
                    break;
                case SHOW_SCHENK_FRAGE_MITSPIELER:
                    showSchenkFrage(true);
                    break;
                case SHOW_SCHENK_FRAGE_INTERESSE:
                    showSchenkFrageInteresse();
                    break;
                case SHOW_CONTRA:
                    showContra();
                    break;
                case HIDE_CONTRA:
                    hideContra();
                    break;
                case SHOW_GH_FRAGE:
                    showGHFrage();
                    break;
                case SHOW_JUNGFRAU:
                    showJungfrau();
                    break;
                case HIDE_JUNGFRAU_ALL:
                    // Clears the markers of all three seats by seat id.
                    hideJungfrau(0);
                    hideJungfrau(1);
                    hideJungfrau(2);
                    break;
                case HIDE_ALLEINSPIELER:
                    hideAlleinspieler();
                    break;
                case ENABLE_LAUNCH:
                    setLaunchEnabled(true);
                    break;
                case DISABLE_LAUNCH:
                    setLaunchEnabled(false);
                    break;
                case CLEANUP:
                    // Resets the table between games without touching the settlement sheet unless
                    // a Bierlachs end was flagged.
                    clearField();
                    break;
                case NEW_PLAYER:
                    playEntryTune();
                    break;
                case ADD_BOCK_RAMSCH_SYMBOL:
                    // Only flags the request; the marker itself is added by the next
                    // makeAbrechnung.
                    addBockRamsch = true;
                    break;
                case HIDE_DRAN_SIGN:
                    showDranSign(false);
                    break;
            }
        } else {
            switch (message) {
                // The own seat id; initPlaces must run right away because seat-indexed views are
                // looked up through it.
                case SET_ID:
                    mSpielerId = Integer.parseInt(content);
                    initPlaces(mSpielerId);
                    break;
                // The starting seat is labelled VH, the next seat MH and the one after HH; for
                // example a start of 2 labels seat 2 VH, seat 0 MH and seat 1 HH.
                case START_PLAYER:
                    int idStartPlayer = Integer.parseInt(content);
                    setHoer(idStartPlayer);
                    setSag((idStartPlayer + 1) % 3);
                    setGeb((idStartPlayer + 2) % 3);
                    break;
                // Content is the id of the seat that does not react; it is kept so the end choice
                // can name that seat back to the server.
                case WAIT_OR_END:
                    TextView tv = findViewById(R.id.textViewWaitOrEnd);
                    tv.setText(mUserName[Integer.parseInt(content)] + " reagiert nicht.");
                    findViewById(R.id.layoutWaitOrEnd).setVisibility(View.VISIBLE);
                    mNoReaction = Integer.parseInt(content);
                    break;
                case STOP_WAITING:
                    findViewById(R.id.layoutWaitOrEnd).setVisibility(View.INVISIBLE);
                    break;
                case SHOW_SAG:
                    showSag(content);
                    break;
                case SHOW_HOER:
                    showHoer(content);
                    break;
                // Content is the bid text, shown as that seat's chat bubble and voiced with that
                // seat's sound set.
                case SAG_0:
                    addReizMessage(0, content);
                    break;
                case SAG_1:
                    addReizMessage(1, content);
                    break;
                case SAG_2:
                    addReizMessage(2, content);
                    break;
                case REIZ_ENDE_0:
                    // Content is a signed final bid passed to showReizEnde.
                    showReizEnde(0, Integer.parseInt(content));
                    break;
                case REIZ_ENDE_1:
                    showReizEnde(1, Integer.parseInt(content));
                    break;
                case REIZ_ENDE_2:
                    showReizEnde(2, Integer.parseInt(content));
                    break;
                case PLAY_CONTRA_SOUND:
                    contra(Integer.parseInt(content));
                    break;
                case PLAY_RE_SOUND:
                    re(Integer.parseInt(content));
                    break;
                case UPDATE_LAST_VORHAND:
                    // The seat the previous-trick overlay starts from.
                    mLastVorhand = Integer.parseInt(content);
                    break;
                case TRUMPF:
                    // The numeric game type becomes display text through
                    // Constants.getTrumpfString.
                    setTrumpf(Constants.getTrumpfString(Integer.parseInt(content)));
                    break;
                // SKAT_0 must arrive before SKAT_1, which adds both cards to the own hand.
                case SKAT_0:
                    mSkat0 = Integer.parseInt(content);
                    break;
                case SKAT_1:
                    setSkat(mSkat0, Integer.parseInt(content));
                    break;
                case SKAT_JA:
                    // The three skat decisions only play the deciding seat's sound; the hand and
                    // skat layout change through other messages.
                    skatJa(Integer.parseInt(content));
                    break;
                case SKAT_NEIN:
                    skatNein(Integer.parseInt(content));
                    break;
                case SKAT_SCHIEBEN:
                    skatSchieben(Integer.parseInt(content));
                    break;
                case NOTICE:
                    addNotice(content);
                    break;
                case GH_JA:
                    // Grand Hand yes sets the game text; no only plays a sound.
                    gHJa(Integer.parseInt(content));
                    break;
                case GH_NEIN:
                    gHNein(Integer.parseInt(content));
                    break;
                case SHOW_CARD:
                    // Content is seat and card id joined by #, for example 1#17 lays card 17 for
                    // seat 1.
                    karteLegen(Integer.valueOf(content.split("#")[0]),
                            Integer.valueOf(content.split("#")[1]));
                    break;
                case SHOW_PKTE:
                    // The content is not read; only the settlement button is shown.
                    showAbrechnungsButton();
                    break;
                case SHOW_DENKT:
                    showDenkt(Integer.parseInt(content));
                    break;
                case SHOW_RE:
                    // Content is the name of the player who said Contra, shown in the Re offer.
                    showRe(content);
                    break;
                case HIDE_JUNGFRAU:
                    hideJungfrau(Integer.parseInt(content));
                    break;
                case SHOW_ALLEINSPIELER:
                    showAlleinspieler(Integer.parseInt(content));
                    break;
                case USER_LOST:
                    // Content is the name of the player whose connection dropped.
                    showUserLost(content);
                    break;
            }
        }
    }

    /**
     * Branches on the JSON type field; typed payloads are mapped in full by Jackson, and any parse
     * or field error is printed and that message dropped.
     */
    private void handleJsonMessage(Message msg, ObjectMapper mapper) {
        JSONObject jobj = (JSONObject) msg.obj;
        try {
            switch (jobj.getString("type")) {
                case "chatMessage":
                    int fromId = jobj.getInt("from");
                    String chatNachricht = jobj.getString("message");
                    showChatMessage(fromId, chatNachricht);
                    break;
                case "gameSettings":
                    // The first settings message reaching seat 0 is not applied: selecting Wie
                    // letztes Spiel makes the host send its stored settings instead; later
                    // messages, and all messages at other seats, replace mGameSettings and the
                    // widgets.
                    if (mSpielerId == 0 && !mGameSettingsInitialized) {
                        mGameSettingsInitialized = true;
                        Spinner spielArt = findViewById(R.id.spinnerSpieleinstellungen);
                        spielArt.setSelection(1);
                    } else {
                        mGameSettings = mapper.readValue(jobj.toString(), GameSettings.class);
                        showCurrentGameSettings();
                    }
                    break;
                case "gameState":
                    GameState gameState = mapper.readValue(jobj.toString(), GameState.class);
                    updateGameState(gameState);
                    break;
                case "accountDetails":
                    AccountDetails accountDetails = mapper.readValue(jobj.toString(), AccountDetails.class);
                    TextView textView = findViewById(R.id.textViewSpielernameDetails);
                    textView.setText(accountDetails.name);

                    // Ratings are shown with at most two decimals using the default locale, for
                    // example 1234.5678 becomes 1234.57 and 1500.0 becomes 1500.
                    DecimalFormat df = new DecimalFormat("#.##");

                    String wertungszahl = df.format(accountDetails.wertungszahl);
                    textView = findViewById(R.id.textViewWertungszahl);
                    textView.setText("Wertungszahl: " + wertungszahl);

                    String wertungszahlNormal = df.format(accountDetails.wertungszahlNormal);
                    textView = findViewById(R.id.textViewWertungszahlNormal);
                    textView.setText("Wertungszahl Normal: " + wertungszahlNormal);

                    String wertungszahlRamsch = df.format(accountDetails.wertungszahlRamsch);
                    textView = findViewById(R.id.textViewWertungszahlRamsch);
                    textView.setText("Wertungszahl Ramsch: " + wertungszahlRamsch);

                    // The avatar id is left-padded to three digits and looked up by name, for
                    // example 7 becomes avatar_007; when no such drawable exists the previous
                    // image stays.
                    String avatarString = String.valueOf(accountDetails.avatarId);
                    while (avatarString.length() < 3) {
                        avatarString = "0" + avatarString;
                    }
                    int avatarId = getResources().getIdentifier("avatar_" + avatarString, "drawable", getPackageName());
                    if (avatarId > 0) {
                        ((ImageView) findViewById(R.id.imageViewProfilbildDetails)).setImageResource(avatarId);
                    }

                    // The friend flag picks both the status text and the label of the button that
                    // toggles it.
                    if (accountDetails.isFriend) {
                        ((TextView) findViewById(R.id.textViewFreundschaftsstatus)).setText("In Freundesliste");
                        ((Button) findViewById(R.id.buttonFreundschaftAendern)).setText("Von Freundesliste löschen");
                    } else {
                        ((TextView) findViewById(R.id.textViewFreundschaftsstatus)).setText("Nicht in Freundesliste");
                        ((Button) findViewById(R.id.buttonFreundschaftAendern)).setText("Zu Freundesliste hinzufügen");

                    }

                    findViewById(R.id.layoutAccountDetails).setVisibility(View.VISIBLE);
                    break;

                case "userInfo":
                    // Each entry sets name, sound set and avatar for its own seat id; seats not
                    // listed keep their earlier values.
                    JSONArray users = jobj.getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        int id = user.getInt("id");
                        mUserName[id] = user.getString("name");
                        mSoundSatz[id] = user.getString("sound");
                        mAvatar[id] = user.getInt("avatar");
                    }
                    updateUserNames();
                    updateAvatars();
                    break;
                case "skat":
                    // The skat goes into the own hand for discarding.
                    setSkat(jobj.getInt("skat0"), jobj.getInt("skat1"));
                    break;
                case "skatInfo":
                    // The skat is only shown in the info overlay; no hand changes.
                    showSkat(jobj.getInt("skat0"), jobj.getInt("skat1"));
                    break;
                case "gameData":
                    makeAbrechnung(mapper.readValue(jobj.toString(), GameData.class));
                    break;
                case "karten":
                    // The own hand is shown with real ids and each opponent as ten card backs.
                    JSONArray karten = jobj.getJSONArray("karten");
                    int[] kartenInt = new int[karten.length()];
                    for (int i = 0; i < karten.length(); i++) {
                        kartenInt[i] = (Integer) karten.get(i);
                    }
                    showKarten(mSpielerId, kartenInt);
                    showKartenRuecken((mSpielerId + 1) % 3);
                    showKartenRuecken((mSpielerId + 2) % 3);
                    break;
                case "ouvertCards":
                    // A second ouvertCards while already ouvert means more than one hand is open,
                    // so every opponent's real cards are removed from then on.
                    if (mOuvert) {
                        mShowOpponentCards = true;
                    }
                    mOuvert = true;
                    mOuvertPlayer = jobj.getInt("ouvertPlayer");
                    JSONArray cards = jobj.getJSONArray("cards");
                    int[] cardsInt = new int[cards.length()];
                    for (int i = 0; i < cards.length(); i++) {
                        cardsInt[i] = (Integer) cards.get(i);
                    }
                    showKarten(mOuvertPlayer, cardsInt);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positive values show the bid, others show keine and the negated value: 18 gives 18 and -20
     * gives keine 20.
     */
    public void showReizEnde(int playerId, int value) {
        mReizFields[playerId].setText(value > 0 ? String.valueOf(value) : "keine " + (-value));
    }

    /**
     * Order matters: showSpieltisch runs initTable, which rebuilds the card views and clears the
     * table, before seats, labels and hands are placed.
     */
    public void startGameRecord(String spielData) {
        showSpieltisch();
        findViewById(R.id.layoutGameRecord).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewAugen0).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewAugen1).setVisibility(View.VISIBLE);
        findViewById(R.id.textViewAugen2).setVisibility(View.VISIBLE);
        mRecState = new RecordState();
        try {
            ObjectMapper mapper = new ObjectMapper();

            mRecordedGameData = mapper.readValue(spielData, GameData.class);
            // The seat whose recorded name matches the account name is viewed from; with no match
            // the replay is viewed from seat 0.
            mSpielerId = 0;
            if (mRecordedGameData.spielerName[1].equals(mAccountName)) {
                mSpielerId = 1;
            }
            if (mRecordedGameData.spielerName[2].equals(mAccountName)) {
                mSpielerId = 2;
            }
            // Seat views are bound before names and labels are written; the dealer is labelled HH,
            // the next seat VH and the one after MH.
            initPlaces(mSpielerId);
            mUserName[0] = mRecordedGameData.spielerName[0];
            mUserName[1] = mRecordedGameData.spielerName[1];
            mUserName[2] = mRecordedGameData.spielerName[2];
            setGeb(mRecordedGameData.geberId);
            setHoer((mRecordedGameData.geberId + 1) % 3);
            setSag((mRecordedGameData.geberId + 2) % 3);

            // Crown and final bids are only shown for game types 1 to 6; other types leave those
            // fields empty.
            if (mRecordedGameData.trumpf == 6 || mRecordedGameData.trumpf == 2 || mRecordedGameData.trumpf == 1
                    || mRecordedGameData.trumpf == 3 || mRecordedGameData.trumpf == 4 || mRecordedGameData.trumpf == 5) {
                showAlleinspieler(mRecordedGameData.alleinspielerId);
                for (int i = 0; i < 3; i++) {
                    mReizFields[i].setText(mRecordedGameData.reizwert[i] > 0 ? String.valueOf(mRecordedGameData.reizwert[i]) : "keine "
                            + String.valueOf(-mRecordedGameData.reizwert[i]));
                }
            }
            // Hand is only added when the type is not 0; Ouvert replaces it, and type 6 with both
            // flags gets Ouvert Hand, for example type 4 with hand gives the type text plus Hand.
            String trumpfString = (mRecordedGameData.hand && mRecordedGameData.trumpf != 0 ? " Hand" : "");
            trumpfString = (mRecordedGameData.ouvert ? " Ouvert" : trumpfString);
            if (mRecordedGameData.trumpf == 6 && mRecordedGameData.ouvert && mRecordedGameData.hand) {
                trumpfString = " Ouvert Hand";
            }
            setTrumpf(Constants.getTrumpfString(mRecordedGameData.trumpf) + trumpfString);
            // Type 6 switches the sort order before any hand is drawn, so the hands come out
            // sorted that way.
            if (mRecordedGameData.trumpf == 6) {
                buben10erEinsortieren();
            }

            // All three hands are shown face up from the dealt cards.
            showKarten(0, mRecordedGameData.startKarten[0]);
            showKarten(1, mRecordedGameData.startKarten[1]);
            showKarten(2, mRecordedGameData.startKarten[2]);

            // The first skat entry is shown in the recorded skat area as the dealt skat.
            showRecordedSkat(mRecordedGameData.skatData[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the previously shown skat, then places the two cards side by side, the second offset
     * by recorded_skat_margin_left; mRecordedSkat remembers them so hideRecordedSkat and
     * assignCard can release them.
     */
    private void showRecordedSkat(SkatData skatData) {
        hideRecordedSkat();
        mRecordedSkat[0] = assignCard(skatData.skat0);
        mRecordedSkat[1] = assignCard(skatData.skat1);
        mRecordedSkat[0].setLeftMargin(0);
        mRecordedSkat[0].setTopMargin(0);
        mRecordedSkat[0].setSize(Karte.CardType.OPPONENT_CARD);
        mRecordedSkat[1].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.recorded_skat_margin_left));
        mRecordedSkat[1].setTopMargin(0);
        mRecordedSkat[1].setSize(Karte.CardType.OPPONENT_CARD);
        mRecordedSkat[0].setVisibility(View.VISIBLE);
        mRecordedSkat[1].setVisibility(View.VISIBLE);
        ((ViewGroup) findViewById(R.id.layoutRecordedGamesSkat)).addView(mRecordedSkat[0]);
        ((ViewGroup) findViewById(R.id.layoutRecordedGamesSkat)).addView(mRecordedSkat[1]);
    }

    private void reconnect() {
        mSkatClient.reconnect();
    }

    /**
     * Reads the checkboxes, spinners and the Bierlachs field into a new
     * mGameSettings and sends it to the server
     *
     * @param v
     *            The calling view / the view that caused the action
     */
    public void gameSettingsChangeAction(View v) {
        // A non-null view means the user edited one control, so the mode spinner switches to
        // Individuell.
        if (v != null) {
            Spinner spielArt = findViewById(R.id.spinnerSpieleinstellungen);
            spielArt.setSelection(0);
        }

        // The earlier Bierlachs limit is kept as the fallback for the text field.
        int bierlachsPunkteBefore = mGameSettings.bierlachsPunkte;
        // A fresh object means fields with no widget take the GameSettings defaults.
        mGameSettings = new GameSettings();

        CheckBox contra = findViewById(R.id.checkBoxContraRe);
        mGameSettings.contra = contra.isChecked();
        CheckBox schenken = findViewById(R.id.checkBoxSchenken);
        mGameSettings.schenken = schenken.isChecked();
        CheckBox alleWegRamsch = findViewById(R.id.checkBoxAlleWegRamsch);
        mGameSettings.alleWegRamsch = alleWegRamsch.isChecked();
        CheckBox bierlachs = findViewById(R.id.checkBoxBierlachs);
        mGameSettings.bierlachs = bierlachs.isChecked();
        CheckBox grandHandBR = findViewById(R.id.checkBoxGrandHandBR);
        mGameSettings.grandHandBR = grandHandBR.isChecked();
        CheckBox nurFreunde = findViewById(R.id.checkBoxNurFreunde);
        mGameSettings.nurFreunde = nurFreunde.isChecked();

        EditText bierlachsPunkte = findViewById(R.id.editTextBierlachsPunkte);
        // An empty or non-numeric field keeps the limit set before.
        mGameSettings.bierlachsPunkte = NumberUtils.toInt(bierlachsPunkte.getText().toString(), bierlachsPunkteBefore);

        Spinner spinnerBR = findViewById(R.id.spinnerBockRamsch);
        mGameSettings.bockRamsch = spinnerBR.getSelectedItemPosition();

        Spinner spinnerRamsch = findViewById(R.id.spinnerRamschModus);
        mGameSettings.ramsch = spinnerRamsch.getSelectedItemPosition();

        try {
            ObjectMapper mapper = new ObjectMapper();
            String gameSettingsJson = mapper.writeValueAsString(mGameSettings);

            // Without a live connection the settings are only kept in mGameSettings.
            if (mSkatClient != null && mSkatClient.getStatus()) {
                mSkatClient.sendRaw(gameSettingsJson);
            }
        } catch (Exception e) {
            Logger.getAnonymousLogger().log(Level.WARNING, "Error sending game settings");
            e.printStackTrace();
        }
    }

    /**
     * Save the game settings to preferences
     */
    public void saveGameSettings() {
        // Keys must match those read in loadGameSettings; apply writes in the background.
        Editor editor = mPrefs.edit();
        editor.putBoolean("gameSettingsContra", mGameSettings.contra);
        editor.putBoolean("gameSettingsSchenken", mGameSettings.schenken);
        editor.putBoolean("gameSettingsAlleWegRamsch", mGameSettings.alleWegRamsch);
        editor.putBoolean("gameSettingsBierlachs", mGameSettings.bierlachs);
        editor.putInt("gameSettingsBierlachsPunkte", mGameSettings.bierlachsPunkte);
        editor.putBoolean("gameSettingsGrandHandBR", mGameSettings.grandHandBR);
        editor.putBoolean("gameSettingsNurFreunde", mGameSettings.nurFreunde);
        editor.putInt("gameSettingsBockRamsch", mGameSettings.bockRamsch);
        editor.putInt("gameSettingsRamsch", mGameSettings.ramsch);
        editor.apply();
    }

    /**
     * Loads and shows game settings from preferences
     */
    public void loadGameSettings() {
        // The flag covers the whole load; defaults are all options off, a Bierlachs limit of 501
        // and spinner position 0.
        mNoSpinnerAction = true;

        mGameSettings.contra = mPrefs.getBoolean("gameSettingsContra", false);
        mGameSettings.schenken = mPrefs.getBoolean("gameSettingsSchenken", false);
        mGameSettings.alleWegRamsch = mPrefs.getBoolean("gameSettingsAlleWegRamsch", false);
        mGameSettings.bierlachs = mPrefs.getBoolean("gameSettingsBierlachs", false);
        mGameSettings.bierlachsPunkte = mPrefs.getInt("gameSettingsBierlachsPunkte", 501);
        mGameSettings.grandHandBR = mPrefs.getBoolean("gameSettingsGrandHandBR", false);
        mGameSettings.nurFreunde = mPrefs.getBoolean("gameSettingsNurFreunde", false);
        mGameSettings.bockRamsch = mPrefs.getInt("gameSettingsBockRamsch", 0);
        mGameSettings.ramsch = mPrefs.getInt("gameSettingsRamsch", 0);

        showCurrentGameSettings();

        mNoSpinnerAction = false;
    }

    /**
     * Shows the loaded game settings in their fields.
     */
    public void showCurrentGameSettings() {
        CheckBox contra = findViewById(R.id.checkBoxContraRe);
        contra.setChecked(mGameSettings.contra);
        CheckBox schenken = findViewById(R.id.checkBoxSchenken);
        schenken.setChecked(mGameSettings.schenken);
        CheckBox bierlachs = findViewById(R.id.checkBoxBierlachs);
        bierlachs.setChecked(mGameSettings.bierlachs);
        CheckBox alleWegRamsch = findViewById(R.id.checkBoxAlleWegRamsch);
        alleWegRamsch.setChecked(mGameSettings.alleWegRamsch);
        CheckBox gHandBR = findViewById(R.id.checkBoxGrandHandBR);
        gHandBR.setChecked(mGameSettings.grandHandBR);
        CheckBox nurFreunde = findViewById(R.id.checkBoxNurFreunde);
        nurFreunde.setChecked(mGameSettings.nurFreunde);

        Spinner spinnerBR = findViewById(R.id.spinnerBockRamsch);
        // Spinner positions come straight from the stored ints, so they must stay within the item
        // counts set up in initSpinners.
        spinnerBR.setSelection(mGameSettings.bockRamsch);

        Spinner spinnerRamsch = findViewById(R.id.spinnerRamschModus);
        spinnerRamsch.setSelection(mGameSettings.ramsch);

        EditText bierlachsPunkte = findViewById(R.id.editTextBierlachsPunkte);
        bierlachsPunkte.setText(String.valueOf(mGameSettings.bierlachsPunkte));
    }

    /**
     * Rebuilds the table from a state snapshot: Spielen redraws the own hand, hides then re-lays
     * each non-zero table card and enables play on the own turn, Abrechnung shows the settlement
     * button, and other phases change nothing.
     */
    public void updateGameState(GameState gameState) {
        if (gameState.phase.equals("Reizen")) {
            // Nothing to restore during bidding
        } else if (gameState.phase.equals("Spielen")) {
            showKarten(mSpielerId, gameState.karten);
            for (int i = 0; i < 3; i++) {
                mTischKarten[i].setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < 3; i++) {
                // A table card of 0 means that seat has no card in the current trick.
                if (gameState.tischkarten[i] != 0) {
                    karteLegen(i, gameState.tischkarten[i]);
                }
            }
            if (gameState.dran == mSpielerId) {
                enableCards();
                showDranSign(true);
            }
        } else if (gameState.phase.equals("Abrechnung")) {
            showAbrechnungsButton();
        }
    }

    /**
     * Asks for details of the seat shown in slot 0, which is the own seat; the reply arrives as
     * accountDetails.
     */
    public void player0ClickAction(View v) {
        if (mSkatClient != null) {
            mSkatClient.sendMessage(ClientMessages.GET_ACCOUNT_DETAILS, String.valueOf(mSpielerId));
        }
    }

    public void player1ClickAction(View v) {
        if (mSkatClient != null) {
            // The seat in slot 1 is the next seat, for example own seat 2 asks for seat 0.
            mSkatClient.sendMessage(ClientMessages.GET_ACCOUNT_DETAILS, String.valueOf((mSpielerId + 1) % 3));
        }
    }

    public void player2ClickAction(View v) {
        if (mSkatClient != null) {
            mSkatClient.sendMessage(ClientMessages.GET_ACCOUNT_DETAILS, String.valueOf((mSpielerId + 2) % 3));
        }
    }

    /**
     * Load sort settings, cleanup and load permanent cards.
     */
    public void initTable() {
        // The sort mode is loaded first; new card views are created before clearField, which then
        // detaches the old hand views still listed in mKarten.
        loadSortier();
        loadPermanentCards();
        clearField();
    }

    public void loadPermanentCards() {
        // Creates all 33 views from id 0 to 32, so every id from a message or record has a view at
        // its own index.
        for (int i = 0; i <= 32; i++) {
            permanentCards[i] = new Karte(i, this, Karte.CardType.OWN_CARD);
        }
    }

    public void loadSortier() {
        // Packs three sort preferences into one mode for KartenComparator: bit 2 is the suit
        // setting (0 separates suits), bit 1 the Buben side, bit 0 the direction. Example: 1,0,1
        // gives 5.
        mSortierModus = mPrefs.getInt("sortierFarbenTrennen", 0) * 4 + mPrefs.getInt("sortierBuben", 0) * 2 + mPrefs.getInt("sortierRichtung", 0);
    }

    /**
     * Not cancelable; OK closes the screen.
     */
    public void showFinishingMessage(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public void msgBox(String content) {
        mMsgBoxVisible = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage(content).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing shows the next queued notice, and that nested call sets the visible
                // flag again.
                mMsgBoxVisible = false;
                if (!mNachrichtenQueue.isEmpty()) {
                    msgBox(mNachrichtenQueue.poll());
                }
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Shows the points of the last round in the recorded round
     *
     * @param view The view who caused this action
     */
    public void recordedAbrechnungButtonAction(View view) {
        showRecordedAbrechnung();
    }

    /**
     * Converts density-independent pixels to whole pixels, for example 10 dp at density 2.0 gives
     * 20 px.
     */
    public int getPx(float dip) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                r.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Inverse of getPx without rounding, for example 30 px at density 2.0 gives 15.0.
     */
    public float getDip(float px) {
        float dip = px
                / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1,
                this.getResources().getDisplayMetrics());
        return dip;
    }

    private void connectToWebsocket(URI uri) {
        try {
            // On failure the field keeps its previous value, which on the first attempt is null.
            mSkatClient = new SkatClient(uri, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        // Also reports true when no client exists, as in a replay.
        return mSkatClient == null || mSkatClient.getStatus();
    }

    public String getAccountName() {
        return mAccountName;
    }

    /**
     * The three announcements are nested, Ouvert needing Schwarz and Schwarz needing Schneider:
     * unchecking Schneider clears both others, and the two methods below keep the same chain in
     * the other direction.
     */
    public void schneiderAnsagenCheckBoxAction(View v) {
        CheckBox schneider = findViewById(R.id.checkBoxSchneiderAnsagen);
        if (!schneider.isChecked()) {
            CheckBox schwarz = findViewById(R.id.checkBoxSchwarzAnsagen);
            schwarz.setChecked(false);
            CheckBox ouvert = findViewById(R.id.checkBoxOuvertAnsagen);
            ouvert.setChecked(false);
        }
    }

    public void schwarzAnsagenCheckBoxAction(View v) {
        CheckBox schwarz = findViewById(R.id.checkBoxSchwarzAnsagen);
        if (schwarz.isChecked()) {
            CheckBox schneider = findViewById(R.id.checkBoxSchneiderAnsagen);
            schneider.setChecked(true);
        } else {
            CheckBox ouvert = findViewById(R.id.checkBoxOuvertAnsagen);
            ouvert.setChecked(false);
        }
    }

    public void ouvertAnsagenCheckBoxAction(View v) {
        CheckBox ouvert = findViewById(R.id.checkBoxOuvertAnsagen);
        if (ouvert.isChecked()) {
            CheckBox schneider = findViewById(R.id.checkBoxSchneiderAnsagen);
            schneider.setChecked(true);
            CheckBox schwarz = findViewById(R.id.checkBoxSchwarzAnsagen);
            schwarz.setChecked(true);
        }
    }

    private void showSpieltisch() {
        // Leaving the settlement state here lets chat bubbles show again on the new table.
        mAbrechnung = false;
        findViewById(R.id.layoutContentLobby).setVisibility(View.INVISIBLE);
        initTable();
        // Chat is hidden in a replay since there is no connection to send through.
        if (mRecorded) {
            findViewById(R.id.fab).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layoutContentTable).setVisibility(View.VISIBLE);
    }

    private void showLobby() {
        findViewById(R.id.fab).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutContentLobby).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutContentTable).setVisibility(View.INVISIBLE);
    }

    public void clearLobby() {
        TextView tv;
        tv = findViewById(R.id.textViewSpielername0);
        tv.setText("");
        tv = findViewById(R.id.textViewSpielername1);
        tv.setText("");
        tv = findViewById(R.id.textViewSpielername2);
        tv.setText("");
    }

    public void showUserLost(String user) {
        msgBox("Die Verbindung zu " + user + " ist abgebrochen!");
    }

    private void joinGame(String serverAddress) {
        // The progress bar stays up until showLobby hides it; an invalid address is only printed
        // and the bar keeps spinning.
        clearLobby();
        ProgressBar p = findViewById(R.id.main_progress);
        p.setVisibility(View.VISIBLE);
        p.bringToFront();
        System.out.println("Trying to join: " + serverAddress);
        try {
            connectToWebsocket(new URI(serverAddress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sagWertButtonAction(View v) {
        // The bid value shown on the button is voiced with the own sound set after the answer is
        // sent.
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.SAG_JA);
        findViewById(R.id.layoutSag).setVisibility(View.INVISIBLE);
        Button button = findViewById(R.id.buttonSagWert);
        String reizung = button.getText().toString();
        playReizSound(mSoundSatz[mSpielerId], reizung);
    }

    public void sagWegButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.SAG_NEIN);
        findViewById(R.id.layoutSag).setVisibility(View.INVISIBLE);
        playRandomSound(mSoundSatz[mSpielerId], "weg");
    }

    public void hoerJaButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.HOER_JA);
        findViewById(R.id.layoutHoer).setVisibility(View.INVISIBLE);
        playRandomSound(mSoundSatz[mSpielerId], "ja");
    }

    public void hoerWegButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.HOER_NEIN);
        findViewById(R.id.layoutHoer).setVisibility(View.INVISIBLE);
        playRandomSound(mSoundSatz[mSpielerId], "weg");
    }

    public void skatJaButtonAction(View v) {
        mSkatClient.sendString(ClientMessages.SKAT_JA);
        findViewById(R.id.layoutSkatAufnehmen).setVisibility(View.INVISIBLE);
    }

    public void skatNeinButtonAction(View v) {
        mSkatClient.sendString(ClientMessages.SKAT_NEIN);
        findViewById(R.id.layoutSkatAufnehmen).setVisibility(View.INVISIBLE);
    }

    public void skatOkButtonAction(View v) {
        // The raised cards, those with top margin 0, form the discard; after the first one the
        // counter stays 1, so the second raised card lands in slot 1.
        int[] skat = new int[2];
        int counter = 0;
        for (Karte k : mKarten[mSpielerId]) {
            if (k.getTopMargin() == 0) {
                skat[counter] = k.wert;
                counter = 1;
            }
        }
        mChooseSkat = false;
        // Sent as two ids joined by #, for example 12#30; the button stays disabled until
        // SKAT_DENIED re-enables it.
        mSkatClient.sendMessage(ClientMessages.SKAT_WEG, skat[0] + "#" + skat[1]);
        Button b = findViewById(R.id.buttonSkatOk);
        b.setEnabled(false);
    }

    public void trumpfKaroButtonAction(View v) {
        // Game type codes follow the buttons: 1 Karo, 2 Herz, 3 Pik, 4 Kreuz, 5 Grand, 6 Null;
        // without an announcement the message text reads like 1#null.
        trumpfClicked(1, null);
    }

    public void trumpfHerzButtonAction(View v) {
        trumpfClicked(2, null);
    }

    public void trumpfPikButtonAction(View v) {
        trumpfClicked(3, null);
    }

    public void trumpfKreuzButtonAction(View v) {
        trumpfClicked(4, null);
    }

    public void trumpfGrandButtonAction(View v) {
        trumpfClicked(5, null);
    }

    public void trumpfNullButtonAction(View v) {
        trumpfClicked(6, null);
    }

    public void trumpfNullOuvertButtonAction(View v) {
        trumpfClicked(6, "ouvert");
    }

    public void trumpfKaroHandButtonAction(View v) {
        // Hand games send the strongest checked announcement from getSpecial.
        trumpfClicked(1, getSpecial());
    }

    public void trumpfHerzHandButtonAction(View v) {
        trumpfClicked(2, getSpecial());
    }

    public void trumpfPikHandButtonAction(View v) {
        trumpfClicked(3, getSpecial());
    }

    public void trumpfKreuzHandButtonAction(View v) {
        trumpfClicked(4, getSpecial());
    }

    public void trumpfGrandHandButtonAction(View v) {
        trumpfClicked(5, getSpecial());
    }

    public void trumpfNullHandButtonAction(View v) {
        // Only the ouvert announcement changes here, becoming ouvert hand; hand, schwarz and
        // schneider pass through unchanged.
        trumpfClicked(6, getSpecial().replace("ouvert", "ouvert hand"));
    }

    public void abrechnungButtonAction(View v) {
        findViewById(R.id.layoutZurAbrechnung).setVisibility(View.INVISIBLE);
        showAbrechnung();
    }

    public void waitOrEndWaitButtonAction(View v) {
        // Only disables the wait button; nothing is sent, so the server keeps waiting.
        Button wait = findViewById(R.id.buttonWaitOrEndWait);
        wait.setEnabled(false);
    }

    public void waitOrEndEndButtonAction(View v) {
        // Sends the seat id saved from WAIT_OR_END.
        mSkatClient.sendMessage(ClientMessages.WAIT_END, String.valueOf(mNoReaction));
        findViewById(R.id.layoutWaitOrEnd).setVisibility(View.INVISIBLE);
    }

    public void accountDetailsCloseButtonAction(View v) {
        findViewById(R.id.layoutAccountDetails).setVisibility(View.INVISIBLE);
    }

    private void hideRecordedSkat() {
        // Only views still attached are removed, so calling this twice is harmless.
        if (mRecordedSkat[0] != null && mRecordedSkat[0].getParent() != null) {
            ((ViewGroup) mRecordedSkat[0].getParent()).removeView(mRecordedSkat[0]);
        }
        if (mRecordedSkat[1] != null && mRecordedSkat[1].getParent() != null) {
            ((ViewGroup) mRecordedSkat[1].getParent()).removeView(mRecordedSkat[1]);
        }
    }

    /**
     * Advances the replay one step: first through the skat steps until aufnehmenDrueckenFertig is
     * set, then one card per press; any exception, such as stepping past the data, is only
     * printed.
     */
    public void recordForwardButtonAction(View v) {
        try {
            // Hand games, game type 7 and type 0 with a single skat entry have no skat steps to
            // show.
            if ((mRecordedGameData.trumpf == 0 && mRecordedGameData.skatData.length == 1) || mRecordedGameData.hand || mRecordedGameData.trumpf == 7) {
                mRecState.aufnehmenDrueckenFertig = true;
            }

            if (!mRecState.aufnehmenDrueckenFertig) {
                // Fewer than four skat entries means a normal game: entry 0 is the skat picked up
                // by the declarer and entry 1 the discard. Four entries is Ramsch passing: entry
                // 0 is the dealt skat, then one entry per seat in turn after the dealer.
                if (mRecordedGameData.skatData.length < 4) {
                    // Step 0 puts the dealt skat into the declarer's hand and raises it; step 1
                    // removes the discard and shows it as the skat.
                    if (mRecState.skatId == 0) {
                        hideRecordedSkat();
                        addKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[0].skat0);
                        addKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[0].skat1);
                        highlightCards(mRecordedGameData.skatData[0].skat0, mRecordedGameData.skatData[0].skat1);
                    } else {
                        removeKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[1].skat0);
                        removeKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[1].skat1);
                        showRecordedSkat(mRecordedGameData.skatData[1]);
                    }
                    if (mRecState.skatId == 1) {
                        mRecState.aufnehmenDrueckenFertig = true;
                    }
                    mRecState.skatId++;
                } else {
                    // An entry with skat0 of 0 means that seat pushed without taking; otherwise
                    // the seat at skatId after the dealer now gives away the cards its entry
                    // lists.
                    if (mRecState.skatId > 0 && mRecordedGameData.skatData[mRecState.skatId].skat0 > 0) {
                        removeKarte((mRecordedGameData.geberId + mRecState.skatId) % 3, mRecordedGameData.skatData[mRecState.skatId].skat0);
                        removeKarte((mRecordedGameData.geberId + mRecState.skatId) % 3, mRecordedGameData.skatData[mRecState.skatId].skat1);
                    }
                    if (mRecState.skatId == 3) {
                        showRecordedSkat(mRecordedGameData.skatData[3]);
                    }
                    // If the next seat took the skat it receives the newest non-empty skat, found
                    // by walking back from skatId; for example with entry 1 empty and entry 2 set,
                    // the walk stops at entry 0 and that seat gets the dealt skat.
                    if (mRecState.skatId < 3) {
                        if (mRecordedGameData.skatData[mRecState.skatId + 1].skat0 > 0) {
                            int i = mRecState.skatId;
                            while (mRecordedGameData.skatData[i].skat0 == 0 && i > 0) {
                                i--;
                            }
                            addKarte((mRecordedGameData.geberId + mRecState.skatId + 1) % 3, mRecordedGameData.skatData[i].skat0);
                            addKarte((mRecordedGameData.geberId + mRecState.skatId + 1) % 3, mRecordedGameData.skatData[i].skat1);
                            highlightCards(mRecordedGameData.skatData[i].skat0, mRecordedGameData.skatData[i].skat1);
                            hideRecordedSkat();
                        } else {
                            msgBox(mUserName[(mRecordedGameData.geberId + mRecState.skatId + 1) % 3] + " hat geschoben.");
                            if (mRecordedGameData.skatData[mRecState.skatId].skat0 > 0) {
                                showRecordedSkat(mRecordedGameData.skatData[mRecState.skatId]);
                            }
                            // When the last seat pushes, skatId jumps to 3 so the check below ends
                            // the skat phase in this same step.
                            if (mRecState.skatId == 2) {
                                mRecState.skatId = 3;
                            }
                        }
                    }

                    if (mRecState.skatId == 3) {
                        mRecState.aufnehmenDrueckenFertig = true;
                    }
                    mRecState.skatId++;
                }
            } else {
                // Nothing is left once no card is on the table and every trick has been shown;
                // only a given-up game shows a notice.
                if (mRecState.cardsOnTable == 0 && mRecordedGameData.stiche.size() <= mRecState.stichId) {
                    // Game finished
                    if (mRecordedGameData.geschenkt) {
                        msgBox("Das Spiel wurde geschenkt!");
                    }
                } else {
                    int playerId;
                    // The first trick is led by the seat after the dealer, later tricks by the
                    // previous trick's winner; within a trick the turn passes to the next seat id.
                    if (mRecState.cardsOnTable == 0) {
                        if (mRecState.stichId == 0) {
                            playerId = (mRecordedGameData.geberId + 1) % 3;
                        } else {
                            playerId = mRecordedGameData.stiche.get(mRecState.stichId - 1).stichWinner;
                        }
                    } else {
                        playerId = (mRecState.lastPlayerId + 1) % 3;
                    }
                    karteLegen(playerId, mRecordedGameData.stiche.get(mRecState.stichId).karte[playerId]);
                    mRecState.lastPlayerId = playerId;
                    mRecState.cardsOnTable++;
                    // The third card completes the trick: its points go to the winner, the trick
                    // index moves on, and the three cards stay visible until the next karteLegen
                    // clears them.
                    if (mRecState.cardsOnTable == 3) {
                        updateRecordedAugen(mRecordedGameData.stiche.get(mRecState.stichId).stichWinner);
                        mRecState.stichId++;
                        mRecState.cardsOnTable = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the trick at the current index, so callers count it before moving the index forward.
     */
    private void updateRecordedAugen(int spielerId) {
        StichData s = mRecordedGameData.stiche.get(mRecState.stichId);
        mRecordedAugen[spielerId] += s.getValue();
        mRecordedAugenView[spielerId].setText(String.valueOf(mRecordedAugen[spielerId]));
    }

    /**
     * Reads the trick at the current index, so callers move the index back before calling.
     */
    private void deductFromRecordedAugen(int spielerId) {
        StichData s = mRecordedGameData.stiche.get(mRecState.stichId);
        mRecordedAugen[spielerId] -= s.getValue();
        mRecordedAugenView[spielerId].setText(String.valueOf(mRecordedAugen[spielerId]));
    }

    private void highlightCards(int card0Id, int card1Id) {
        highlightCard(card0Id);
        highlightCard(card1Id);
    }

    /**
     * Raises a card in whichever container holds it: own hand cards move up, side cards move
     * sideways by card_highlighting_distance_horizontal.
     */
    private void highlightCard(int cardId) {
        ViewParent vg = permanentCards[cardId].getParent();
        if (vg.equals(findViewById(R.id.layoutContentHandkarten))) {
            permanentCards[cardId].setTopMargin(0);
        } else if (vg.equals(findViewById(R.id.layoutGegnerkarten1))) {
            permanentCards[cardId].setRightMargin(getResources().getDimensionPixelSize(R.dimen.card_highlighting_distance_horizontal));
        } else if (vg.equals(findViewById(R.id.layoutGegnerkarten2))) {
            permanentCards[cardId].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.card_highlighting_distance_horizontal));
        }
    }

    /**
     * Reverses one forward step: before any card is on the table it undoes a skat step, otherwise
     * it takes back the last played card.
     */
    public void recordBackButtonAction(View v) {
        try {
            if (mRecState.stichId == 0 && mRecState.cardsOnTable == 0) {
                if (mRecState.skatId != 0) {
                    // More than two entries means the four-entry passing layout.
                    if (mRecordedGameData.skatData.length > 2) {
                        // The seat that received cards on the matching forward step gives back the
                        // newest non-empty skat found by walking back from skatId minus 1.
                        if (mRecState.skatId <= 3 && mRecordedGameData.skatData[mRecState.skatId].skat0 > 0) {
                            int i = mRecState.skatId - 1;
                            while (mRecordedGameData.skatData[i].skat0 == 0 && i > 0) {
                                i--;
                            }
                            removeKarte((mRecordedGameData.geberId + mRecState.skatId) % 3, mRecordedGameData.skatData[i].skat0);
                            removeKarte((mRecordedGameData.geberId + mRecState.skatId) % 3, mRecordedGameData.skatData[i].skat1);
                        }
                        if (mRecState.skatId == 1) {
                            showRecordedSkat(mRecordedGameData.skatData[0]);
                        }
                        // The seat two steps back regains its earlier skat with the cards raised,
                        // or, if that seat pushed, the newest non-empty skat is shown again.
                        if (mRecState.skatId > 1) {
                            if (mRecordedGameData.skatData[mRecState.skatId - 1].skat0 > 0) {

                                addKarte((mRecordedGameData.geberId + mRecState.skatId + 2) % 3, mRecordedGameData.skatData[mRecState.skatId - 1].skat0);
                                addKarte((mRecordedGameData.geberId + mRecState.skatId + 2) % 3, mRecordedGameData.skatData[mRecState.skatId - 1].skat1);
                                highlightCards(mRecordedGameData.skatData[mRecState.skatId - 1].skat0, mRecordedGameData.skatData[mRecState.skatId - 1].skat1);
                                hideRecordedSkat();
                            } else {
                                msgBox(mUserName[(mRecordedGameData.geberId + mRecState.skatId - 1) % 3] + " hat geschoben.");
                                int i = mRecState.skatId - 1;
                                while (mRecordedGameData.skatData[i].skat0 == 0 && i > 0) {
                                    i--;
                                }
                                showRecordedSkat(mRecordedGameData.skatData[i]);
                            }
                        }
                    } else {
                        // Undoing step 1 takes the dealt skat back out of the declarer's hand when
                        // a discard exists.
                        if (mRecState.skatId == 1 && mRecordedGameData.skatData[1].skat0 > 0) {
                            removeKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[0].skat0);
                            removeKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[0].skat1);
                            showRecordedSkat(mRecordedGameData.skatData[0]);
                        }
                        if (mRecState.skatId == 2) {
                            // Undoing step 2 returns the discard to the declarer's hand; with no
                            // discard the game was played from hand, and the replay drops back to
                            // the start of the skat steps.
                            if (mRecordedGameData.skatData[1].skat0 > 0) {
                                addKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[1].skat0);
                                addKarte(mRecordedGameData.alleinspielerId, mRecordedGameData.skatData[1].skat1);
                                highlightCards(mRecordedGameData.skatData[1].skat0, mRecordedGameData.skatData[1].skat1);
                            } else {
                                msgBox(mUserName[(mRecordedGameData.geberId + mRecState.skatId + 2) % 3] + " hat Hand gespielt.");
                                showRecordedSkat(mRecordedGameData.skatData[0]);
                                mRecState.skatId = 1;
                            }
                        }

                    }
                }
                // Any back step in this branch reopens the skat phase and lowers skatId by one,
                // never below 0.
                mRecState.aufnehmenDrueckenFertig = false;
                if (mRecState.skatId > 0) {
                    mRecState.skatId -= 1;
                }
            } else {
                // The last played card is hidden and returned to its hand; if it had completed a
                // trick, the trick index steps back and that trick's points come off its winner.
                mTischKarten[mRecState.lastPlayerId].setVisibility(View.INVISIBLE);
                int id = mRecState.stichId;
                if (mRecState.cardsOnTable == 0) {
                    id--;
                }
                addKarte(mRecState.lastPlayerId, mRecordedGameData.stiche.get(id).karte[mRecState.lastPlayerId]);
                if (mRecState.cardsOnTable == 0) {
                    mRecState.stichId -= 1;
                    deductFromRecordedAugen(mRecordedGameData.stiche.get(mRecState.stichId).stichWinner);
                }
                // When only the lead card of a trick was on the table, the previous trick's three
                // cards are laid again so the table looks as it did after that trick.
                if (mRecState.cardsOnTable == 1 && mRecState.stichId > 0) {
                    int p;
                    if (mRecState.stichId == 1) {
                        p = (mRecordedGameData.geberId + 1) % 3;
                    } else {
                        p = mRecordedGameData.stiche.get(mRecState.stichId - 2).stichWinner;
                    }
                    addKarte(p, mRecordedGameData.stiche.get(mRecState.stichId - 1).karte[p]);
                    addKarte((p + 1) % 3, mRecordedGameData.stiche.get(mRecState.stichId - 1).karte[(p + 1) % 3]);
                    addKarte((p + 2) % 3, mRecordedGameData.stiche.get(mRecState.stichId - 1).karte[(p + 2) % 3]);
                    karteLegen(p, mRecordedGameData.stiche.get(mRecState.stichId - 1).karte[p]);
                    karteLegen((p + 1) % 3, mRecordedGameData.stiche.get(mRecState.stichId - 1).karte[(p + 1) % 3]);
                    karteLegen((p + 2) % 3, mRecordedGameData.stiche.get(mRecState.stichId - 1).karte[(p + 2) % 3]);
                    mRecState.lastPlayerId = (p + 2) % 3;
                } else {
                    mRecState.lastPlayerId = (mRecState.lastPlayerId + 2) % 3;
                }

                // Adding 2 modulo 3 counts back by one, so 1 becomes 0, 2 becomes 1 and 0 becomes
                // 2.
                mRecState.cardsOnTable = (mRecState.cardsOnTable + 2) % 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void schenkenButtonAction(View v) {
        // Each give-up answer clears the turn sign, sends its choice and closes the dialogs it
        // came from.
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.SCHENK_JA);
        findViewById(R.id.layoutSchenkenInitiativ).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSchenkenMitspieler).setVisibility(View.INVISIBLE);
    }

    public void nichtSchenkenButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.SCHENK_NEIN);
        findViewById(R.id.layoutSchenkenInitiativ).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSchenkenMitspieler).setVisibility(View.INVISIBLE);
    }

    public void schenkenAnnehmenButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.SCHENK_ANNEHMEN);
        findViewById(R.id.layoutSchenkenGegner).setVisibility(View.INVISIBLE);
    }

    public void interesseButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.SCHENK_INTERESSE);
        findViewById(R.id.layoutSchenkenGegner).setVisibility(View.INVISIBLE);
    }

    public void contraButtonAction(View v) {
        // The own Contra is voiced locally right after sending.
        mSkatClient.sendString(ClientMessages.SAG_CONTRA);
        findViewById(R.id.layoutContra).setVisibility(View.INVISIBLE);
        playRandomSound(mSoundSatz[mSpielerId], "contra");
    }

    public void contraReButtonAction(View v) {
        mSkatClient.sendString(ClientMessages.SAG_RE_JA);
        findViewById(R.id.layoutContraRe).setVisibility(View.INVISIBLE);
        playRandomSound(mSoundSatz[mSpielerId], "re");
    }

    public void contraOkButtonAction(View v) {
        mSkatClient.sendString(ClientMessages.SAG_RE_NEIN);
        findViewById(R.id.layoutContraRe).setVisibility(View.INVISIBLE);
    }

    public void grandHandJaButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.GRAND_HAND_JA);
        findViewById(R.id.layoutGrandHand).setVisibility(View.INVISIBLE);
    }

    public void grandHandNeinButtonAction(View v) {
        showDranSign(false);
        mSkatClient.sendString(ClientMessages.GRAND_HAND_NEIN);
        findViewById(R.id.layoutGrandHand).setVisibility(View.INVISIBLE);
    }

    public void kick1ButtonAction(View v) {
        // Kicks by absolute seat id, not by screen slot.
        kickPlayer(1);
    }

    public void kick2ButtonAction(View v) {
        kickPlayer(2);
    }

    public void addComputerButtonAction(View v) {
        mSkatClient.sendString(ClientMessages.ADD_COMPUTER);
    }

    public void switchBereitAction(View v) {
        // Sends the switch state as the text true or false.
        mSkatClient.sendMessage(ClientMessages.BEREIT, String.valueOf(((Switch) findViewById(R.id.switchBereit)).isChecked()));
    }

    public void launchButtonAction(View v) {
        mSkatClient.sendString(ClientMessages.LAUNCH_GAME);
    }

    public void kickPlayer(int i) {
        mSkatClient.sendMessage(ClientMessages.KICK_PLAYER, String.valueOf(i));
    }

    public void hideJungfrau(int i) {
        // The null check covers calls made before initPlaces has bound the marker views.
        if (mAlleinspieler[i] != null) {
            mAlleinspieler[i].setVisibility(View.INVISIBLE);
        }
    }

    public void hideAlleinspieler() {
        for (int i = 0; i <= 2; i++) {
            if (mAlleinspieler[i] != null) {
                mAlleinspieler[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setLaunchEnabled(boolean enabled) {
        Button b = findViewById(R.id.buttonLaunch);
        b.setEnabled(enabled);
    }

    public void showJungfrau() {
        // The same per-seat image views show either the jungfrau image on all seats or the crown
        // on the declarer's seat.
        for (int i = 0; i <= 2; i++) {
            mAlleinspieler[i].setImageResource(R.drawable.jungfrau);
            mAlleinspieler[i].setVisibility(View.VISIBLE);
        }
    }

    public void showAlleinspieler(int i) {
        mAlleinspieler[i].setImageResource(R.drawable.krone);
        mAlleinspieler[i].setVisibility(View.VISIBLE);
    }

    public void showAbrechnungsButton() {
        findViewById(R.id.layoutZurAbrechnung).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutZurAbrechnung).bringToFront();
        // Marks the settlement state so chat bubbles stay hidden until play continues.
        mAbrechnung = true;
    }

    public void showSchenkFrage(boolean mitspieler) {
        showDranSign(true);
        if (mitspieler) {
            findViewById(R.id.layoutSchenkenMitspieler).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSchenkenInitiativ).setVisibility(View.VISIBLE);
        }
    }

    public void showSchenkFrageInteresse() {
        showDranSign(true);
        findViewById(R.id.layoutSchenkenGegner).setVisibility(View.VISIBLE);
    }

    public void showContra() {
        findViewById(R.id.layoutContra).setVisibility(View.VISIBLE);
    }

    public void hideContra() {
        findViewById(R.id.layoutContra).setVisibility(View.INVISIBLE);
    }

    public void showGHFrage() {
        showDranSign(true);
        findViewById(R.id.layoutGrandHand).setVisibility(View.VISIBLE);
    }

    public void showRe(String playerName) {
        TextView tv = findViewById(R.id.textViewContraRe);
        // Shows who said Contra and offers Re or OK to this client.
        tv.setText(playerName + " sagt Contra!");
        findViewById(R.id.layoutContraRe).setVisibility(View.VISIBLE);
    }

    public void hideWaitLabel() {
        findViewById(R.id.layoutWarte).setVisibility(View.INVISIBLE);
    }

    public void contra(int id) {
        // Each event is voiced from the sound set of the seat it belongs to, under its own
        // category name.
        playRandomSound(mSoundSatz[id], "contra");
    }

    public void re(int id) {
        playRandomSound(mSoundSatz[id], "re");
    }

    public void skatJa(int id) {
        playRandomSound(mSoundSatz[id], "aufnehmen");
    }

    public void skatNein(int id) {
        playRandomSound(mSoundSatz[id], "hand");
    }

    public void skatSchieben(int id) {
        playRandomSound(mSoundSatz[id], "schieben");
    }

    public void gHJa(int id) {
        // Accepting Grand Hand also updates the game text.
        setTrumpf("Grand Hand");
        playRandomSound(mSoundSatz[id], "grand_hand");
    }

    public void gHNein(int id) {
        playRandomSound(mSoundSatz[id], "gesund");
    }

    /**
     * Binds seats to screen slots: the given seat gets slot 0 views, the next seat slot 1 and the
     * one after slot 2; for example seat 2 gets slot 0, seat 0 slot 1 and seat 1 slot 2.
     */
    public void initPlaces(int spielerLinks) {
        int spielerMitte = (spielerLinks + 1) % 3;
        int spielerRechts = (spielerLinks + 2) % 3;
        mUserNamesTisch[spielerLinks] = findViewById(R.id.textViewSpielername0Tisch);
        mUserNamesTisch[spielerMitte] = findViewById(R.id.textViewSpielername1Tisch);
        mUserNamesTisch[spielerRechts] = findViewById(R.id.textViewSpielername2Tisch);
        mImageViewAvatar[spielerLinks] = findViewById(R.id.imageViewProfilbild0);
        mImageViewAvatar[spielerMitte] = findViewById(R.id.imageViewProfilbild1);
        mImageViewAvatar[spielerRechts] = findViewById(R.id.imageViewProfilbild2);
        mReizFields[spielerLinks] = findViewById(R.id.textViewReiz0);
        mReizFields[spielerMitte] = findViewById(R.id.textViewReiz1);
        mReizFields[spielerRechts] = findViewById(R.id.textViewReiz2);
        // Slot 0 has no hourglass view, so mSanduhr stays null for the own seat, which is why its
        // readers check for null.
        mSanduhr[spielerMitte] = findViewById(R.id.imageViewSanduhr1);
        mSanduhr[spielerMitte].setVisibility(View.INVISIBLE);
        mSanduhr[spielerRechts] = findViewById(R.id.imageViewSanduhr2);
        mSanduhr[spielerRechts].setVisibility(View.INVISIBLE);
        mAlleinspieler[spielerLinks] = findViewById(R.id.imageViewAlleinspieler0);
        mAlleinspieler[spielerLinks].setVisibility(View.INVISIBLE);
        mAlleinspieler[spielerMitte] = findViewById(R.id.imageViewAlleinspieler1);
        mAlleinspieler[spielerMitte].setVisibility(View.INVISIBLE);
        mAlleinspieler[spielerRechts] = findViewById(R.id.imageViewAlleinspieler2);
        mAlleinspieler[spielerRechts].setVisibility(View.INVISIBLE);

        // Table card views are rebuilt on each call; old ones are detached first so repeated calls
        // do not stack them.
        for (int i = 0; i < 3; i++) {
            if (mTischKarten[i] != null) {
                ((ViewGroup) mTischKarten[i].getParent()).removeView(mTischKarten[i]);
            }
            mTischKarten[i] = new Karte(0, this, Karte.CardType.TABLE_CARD, true);
        }

        mTischKarten[spielerLinks].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.table_card_0_left_margin));
        mTischKarten[spielerLinks].setTopMargin(getResources().getDimensionPixelSize(R.dimen.table_card_0_top_margin));
        mTischKarten[spielerLinks].setGravity(Gravity.NO_GRAVITY);
        mTischKarten[spielerMitte].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.table_card_1_left_margin));
        mTischKarten[spielerMitte].setTopMargin(getResources().getDimensionPixelSize(R.dimen.table_card_1_top_margin));
        mTischKarten[spielerMitte].setGravity(Gravity.NO_GRAVITY);
        mTischKarten[spielerRechts].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.table_card_2_left_margin));
        mTischKarten[spielerRechts].setTopMargin(getResources().getDimensionPixelSize(R.dimen.table_card_2_top_margin));

        mTischKarten[spielerRechts].setGravity(Gravity.NO_GRAVITY);
        ((ViewGroup) findViewById(R.id.layoutTischkarten)).addView(mTischKarten[spielerMitte]);
        ((ViewGroup) findViewById(R.id.layoutTischkarten)).addView(mTischKarten[spielerRechts]);
        ((ViewGroup) findViewById(R.id.layoutTischkarten)).addView(mTischKarten[spielerLinks]);

        // All table cards start hidden; karteLegen shows each as it is played.
        mTischKarten[0].setVisibility(View.INVISIBLE);
        mTischKarten[1].setVisibility(View.INVISIBLE);
        mTischKarten[2].setVisibility(View.INVISIBLE);

        // The previous-trick views use the same offsets per slot as the table cards.
        mLetzterStichKarten[0] = new Karte(0, this, Karte.CardType.TABLE_CARD, true);
        mLetzterStichKarten[1] = new Karte(0, this, Karte.CardType.TABLE_CARD, true);
        mLetzterStichKarten[2] = new Karte(0, this, Karte.CardType.TABLE_CARD, true);

        mLetzterStichKarten[spielerLinks].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.table_card_0_left_margin));
        mLetzterStichKarten[spielerLinks].setTopMargin(getResources().getDimensionPixelSize(R.dimen.table_card_0_top_margin));
        mLetzterStichKarten[spielerMitte].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.table_card_1_left_margin));
        mLetzterStichKarten[spielerMitte].setTopMargin(getResources().getDimensionPixelSize(R.dimen.table_card_1_top_margin));
        mLetzterStichKarten[spielerRechts].setLeftMargin(getResources().getDimensionPixelSize(R.dimen.table_card_2_left_margin));
        mLetzterStichKarten[spielerRechts].setTopMargin(getResources().getDimensionPixelSize(R.dimen.table_card_2_top_margin));

        ((ViewGroup) findViewById(R.id.layoutInnerLetzterStich)).addView(mLetzterStichKarten[0]);
        ((ViewGroup) findViewById(R.id.layoutInnerLetzterStich)).addView(mLetzterStichKarten[1]);
        ((ViewGroup) findViewById(R.id.layoutInnerLetzterStich)).addView(mLetzterStichKarten[2]);

        mChatAnzeige[spielerLinks] = findViewById(R.id.layoutChatAnzeige0);
        mChatAnzeige[spielerMitte] = findViewById(R.id.layoutChatAnzeige1);
        mChatAnzeige[spielerRechts] = findViewById(R.id.layoutChatAnzeige2);
        mTextViewChatAnzeige[spielerLinks] = findViewById(R.id.textViewChatAnzeige0);
        mTextViewChatAnzeige[spielerMitte] = findViewById(R.id.textViewChatAnzeige1);
        mTextViewChatAnzeige[spielerRechts] = findViewById(R.id.textViewChatAnzeige2);

        mSkatInfo[0] = new Karte(0, this, Karte.CardType.TABLE_CARD);
        mSkatInfo[1] = new Karte(0, this, Karte.CardType.TABLE_CARD);

        ((ViewGroup) findViewById(R.id.layoutInnerSkatInfo)).addView(mSkatInfo[0]);
        ((ViewGroup) findViewById(R.id.layoutInnerSkatInfo)).addView(mSkatInfo[1]);

        mRecordedAugenView[spielerLinks] = findViewById(R.id.textViewAugen0);
        mRecordedAugenView[spielerMitte] = findViewById(R.id.textViewAugen1);
        mRecordedAugenView[spielerRechts] = findViewById(R.id.textViewAugen2);
    }

    /**
     * Same three-digit padding and lookup as in accountDetails; seats without a matching drawable
     * keep their image.
     */
    public void updateAvatars() {
        for (int i = 0; i < 3; i++) {
            String avatarId = String.valueOf(mAvatar[i]);
            while (avatarId.length() < 3) {
                avatarId = "0" + avatarId;
            }
            String avatar = "avatar_" + avatarId;
            int avatarResourceId = getResources().getIdentifier(avatar, "drawable", getPackageName());
            if (avatarResourceId > 0) {
                mImageViewAvatar[i].setImageResource(avatarResourceId);
            }
        }
    }

    public void showDenkt(int id) {
        // Ids of 3 or more change nothing; otherwise all hourglasses are hidden and only the named
        // seat's shows, or the turn sign when it is the own seat.
        if (id < 3) {
            for (int i = 0; i <= 2; i++) {
                ImageView iSanduhr = mSanduhr[i];
                if (iSanduhr != null) {
                    iSanduhr.setVisibility(View.INVISIBLE);
                }
            }
            showDranSign(false);
            if (id == mSpielerId) {
                showDranSign(true);
            } else {
                ImageView iSanduhr = mSanduhr[id];
                if (iSanduhr != null) {
                    iSanduhr.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests user names, then gives the host launch, kick, add-computer and editable settings,
     * while other players get only the ready switch and read-only settings.
     */
    public void showLobby(boolean host) {
        ProgressBar p = findViewById(R.id.main_progress);
        p.setVisibility(View.INVISIBLE);
        showLobby();
        mSkatClient.sendString(ClientMessages.GET_USER_NAMES);
        ViewGroup rightSide = findViewById(R.id.layoutContentLobbyRightSide);
        if (host) {
            findViewById(R.id.buttonLaunch).setVisibility(View.VISIBLE);
            findViewById(R.id.switchBereit).setVisibility(View.INVISIBLE);
            for (int i = 0; i < rightSide.getChildCount(); i++) {
                rightSide.getChildAt(i).setClickable(true);
            }
            findViewById(R.id.editTextBierlachsPunkte).setFocusable(true);
            findViewById(R.id.spinnerRamschModus).setEnabled(true);
            findViewById(R.id.spinnerBockRamsch).setEnabled(true);
            findViewById(R.id.spinnerSpieleinstellungen).setEnabled(true);
            findViewById(R.id.buttonKickSpieler1).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonKickSpieler2).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonAddComputer).setVisibility(View.VISIBLE);
            findViewById(R.id.checkBoxNurFreunde).setClickable(true);
        } else {
            findViewById(R.id.buttonLaunch).setVisibility(View.INVISIBLE);
            findViewById(R.id.switchBereit).setVisibility(View.VISIBLE);
            for (int i = 0; i < rightSide.getChildCount(); i++) {
                rightSide.getChildAt(i).setClickable(false);
            }
            findViewById(R.id.editTextBierlachsPunkte).setFocusable(false);
            findViewById(R.id.spinnerRamschModus).setEnabled(false);
            findViewById(R.id.spinnerBockRamsch).setEnabled(false);
            findViewById(R.id.spinnerSpieleinstellungen).setEnabled(false);
            findViewById(R.id.buttonKickSpieler1).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonKickSpieler2).setVisibility(View.INVISIBLE);
            findViewById(R.id.buttonAddComputer).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkBoxNurFreunde).setClickable(false);
        }
    }

    public void showKartenRuecken(int spielerId) {
        // Ten zero ids draw ten card backs.
        showKarten(spielerId, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
    }

    /**
     * Show new Karten array at a certain place (by playerId)
     *
     * @param spielerId The player who's cards should be shown.
     * @param karten    cards as card id array (values from 0 to 32)
     */
    public void showKarten(int spielerId, int[] karten) {
        // Sorting works on a boxed copy, so the caller's array is not reordered.
        Integer[] kartenObj = ArrayUtils.toObject(karten);
        Arrays.sort(kartenObj, new KartenComparator(mSortierModus, mBuben10erEinsortiert));
        karten = ArrayUtils.toPrimitive(kartenObj);
        if (mKarten[spielerId] == null) {
            mKarten[spielerId] = new ArrayList<>();
        }
        List<Karte> kartenContainer = mKarten[spielerId];
        // Old views are detached before the list is cleared, since shared card views can only sit
        // in one container.
        for (Karte k : kartenContainer) {
            if (k.getParent() != null) {
                ((ViewGroup) k.getParent()).removeView(k);
            }
        }

        kartenContainer.clear();
        for (int i = 0; i < karten.length; i++) {
            // A card's shared view may still sit elsewhere, for example on the replay skat row, so
            // it is detached before adding.
            Karte k = assignCard(karten[i]);
            if (k.getParent() != null) {
                ((ViewGroup) k.getParent()).removeView(k);
            }

            if (spielerId == mSpielerId) {
                // Für den aktiven Spieler alle Karten anzeigen
                k.setSize(Karte.CardType.OWN_CARD);
                // The first own card has no left margin; each later one gets
                // card_distance_horizontal as its offset.
                if (i == 0) {
                    k.setLeftMargin(0);
                } else {
                    k.setLeftMargin(getResources().getDimensionPixelSize(R.dimen.card_distance_horizontal));
                }
                k.setRightMargin(0);
                k.setGravity(Gravity.TOP);
                k.setTopMargin(getResources().getDimensionPixelSize(R.dimen.card_margin_top));
            } else {
                // Für die Gegenspieler entsprechend die Anzahl der Karten
                // anzeigen
                if (spielerId == (mSpielerId + 1) % 3) {
                    k.setGravity(Gravity.RIGHT);
                } else {
                    k.setGravity(Gravity.LEFT);
                }
                k.setSize(Karte.CardType.OPPONENT_CARD);
                k.setRightMargin(0);
                k.setLeftMargin(0);
                if (i == 0) {
                    k.setTopMargin(0);
                } else {
                    k.setTopMargin(getResources().getDimensionPixelSize(R.dimen.opponent_card_distance_vertical));
                }
            }
            // The own hand is the default container; the two opponent columns are picked by seat
            // offset.
            ViewGroup vg = findViewById(R.id.layoutContentHandkarten);
            if (spielerId == (mSpielerId + 1) % 3) {
                vg = findViewById(R.id.layoutGegnerkarten1);
            }
            if (spielerId == (mSpielerId + 2) % 3) {
                vg = findViewById(R.id.layoutGegnerkarten2);
            }
            vg.addView(k);
            k.setVisibility(View.VISIBLE);
            k.bringToFront();
            kartenContainer.add(k);
        }
    }

    public Karte assignCard(int karte) {
        // recorded next skat card now used for game
        if (mRecordedSkat[0] != null && mRecordedSkat[0] == permanentCards[karte]) {
            mRecordedSkat[0] = null;
        }
        if (mRecordedSkat[1] != null && mRecordedSkat[1] == permanentCards[karte]) {
            mRecordedSkat[1] = null;
        }
        // Real ids share one view each; id 0 takes a free pooled back, creating one only when none
        // is free.
        if (karte > 0) {
            return permanentCards[karte];
        } else {
            for (Karte k : permanentCardBacks) {
                if (k.getParent() == null) {
                    return k;
                }
            }
            Karte k = new Karte(0, this, Karte.CardType.OPPONENT_CARD, false);
            permanentCardBacks.add(k);
            return k;
        }
    }

    /**
     * Re-sorts a hand with the current sort settings by rebuilding it from its own ids.
     */
    public void refreshKarten(int spielerId) {
        List<Karte> karten = mKarten[spielerId];
        if (karten != null) {
            int[] kartenInt = new int[karten.size()];
            for (int i = 0; i < kartenInt.length; i++) {
                kartenInt[i] = mKarten[spielerId].get(i).wert;
            }
            showKarten(spielerId, kartenInt);
        }
    }

    public void setTrumpf(String trumpf) {
        TextView textViewTrumpf = findViewById(R.id.textViewTrumpfAnzeige);
        textViewTrumpf.setText("Spiel: " + trumpf);
        findViewById(R.id.layoutTrumpfAnzeige).setVisibility(View.VISIBLE);
    }

    public void setGeb(int pId) {
        // Appends the position label to the seat's name, for example the name followed by (HH).
        String zusatz = " (HH)";
        setUserNameTisch(pId, mUserName[pId] + zusatz);
    }

    public void setSag(int pId) {
        String zusatz = " (MH)";
        setUserNameTisch(pId, mUserName[pId] + zusatz);
    }

    public void setHoer(int pId) {
        String zusatz = " (VH)";
        setUserNameTisch(pId, mUserName[pId] + zusatz);
    }

    public void setUserNameTisch(int pId, String text) {
        mUserNamesTisch[pId].setText(text);
    }

    public void recordedAbrechnungOkClick(View view) {
        findViewById(R.id.layoutRecordedAbrechnung).setVisibility(View.INVISIBLE);
    }

    public void buben10erEinsortieren() {
        // Switches the sort flag, then re-sorts the own hand at once.
        mBuben10erEinsortiert = true;
        refreshKarten(mSpielerId);
    }

    public void showSag(String reiz) {
        showDranSign(true);
        // The button shows the next bid value, which is also voiced if the user takes it.
        Button b = findViewById(R.id.buttonSagWert);
        b.setText(reiz);
        findViewById(R.id.layoutSag).setVisibility(View.VISIBLE);
    }

    public void skatWeg() {
        // Runs once the server accepts the discard: the two raised cards, found by top margin 0,
        // leave the hand.
        showDranSign(false);
        int[] skat = new int[2];
        int counter = 0;
        for (Karte k : mKarten[mSpielerId]) {
            LayoutParams lp = (LayoutParams) k.getLayoutParams();
            if (lp.topMargin == 0) {
                skat[counter] = k.wert;
                counter = 1;
            }
        }
        removeKarte(mSpielerId, skat[0]);
        removeKarte(mSpielerId, skat[1]);
        findViewById(R.id.layoutSkatOk).setVisibility(View.INVISIBLE);
    }

    public void showSagRamsch() {
        showDranSign(true);
        // Relabels the bid buttons for the Ramsch question; clearField resets the second label to
        // Weg.
        Button b = findViewById(R.id.buttonSagWert);
        b.setText("18");
        Button b2 = findViewById(R.id.buttonSagWeg);
        b2.setText("Ramsch");
        findViewById(R.id.layoutSag).setVisibility(View.VISIBLE);
    }

    public void showHoer(String reiz) {
        showDranSign(true);
        TextView tv = findViewById(R.id.textViewHoerValue);
        tv.setText(reiz + " ?");
        findViewById(R.id.layoutHoer).setVisibility(View.VISIBLE);
    }

    public void showSkatFrage() {
        showDranSign(true);
        findViewById(R.id.layoutSkatAufnehmen).setVisibility(View.VISIBLE);
    }

    /**
     * Adds the skat to the user's hand raised, to make it visible. After two seconds message 4
     * lowers everything and starts the discard. The second skat card's timer replaces the first's.
     */
    public void setSkat(int skat0, int skat1) {
        // The hand plus two skat ids is redrawn through showKarten, so the skat cards land in
        // their sorted places before being raised.
        int[] karten = new int[mKarten[mSpielerId].size() + 2];
        for (int i = 0; i < karten.length - 2; i++) {
            karten[i] = mKarten[mSpielerId].get(i).wert;
        }
        karten[karten.length - 2] = skat0;
        karten[karten.length - 1] = skat1;
        showKarten(mSpielerId, karten);
        for (Karte k : mKarten[mSpielerId]) {
            if (k.wert == skat0 || k.wert == skat1) {
                k.setTopMargin(0);
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = mHandler.obtainMessage(4);
                        message.sendToTarget();
                    }
                };
                if (mSkatTimer != null) {
                    mSkatTimer.cancel();
                }
                mSkatTimer = new Timer();
                mSkatTimer.schedule(tt, 2000);
            }
            k.bringToFront();
        }
    }

    public void skatDenied() {
        // Reopens selection with the OK button enabled so the user can change the raised cards.
        mChooseSkat = true;
        findViewById(R.id.buttonSkatOk).setEnabled(true);
        addNotice("Es ist nicht möglich diese Karten abzuwerfen!");
    }

    public void cardClicked(Karte k) {
        // Discard mode: clicking a raised card lowers it and disables OK; clicking a lowered card
        // raises it only while fewer than two are raised, and OK enables at exactly two.
        if (mChooseSkat) {
            int anzahlMarkiert = 0;
            for (Karte karte : mKarten[mSpielerId]) {
                if (karte != null && karte.getTopMargin() == 0) {
                    anzahlMarkiert++;
                }
            }
            if (k.getTopMargin() == 0) {
                k.setTopMargin(getResources().getDimensionPixelSize(R.dimen.card_margin_top));
                findViewById(R.id.buttonSkatOk).setEnabled(false);
            } else if (anzahlMarkiert < 2) {
                k.setTopMargin(0);
                if (++anzahlMarkiert == 2) {
                    findViewById(R.id.buttonSkatOk).setEnabled(true);
                }
            }
        } else {
            // Playing only asks the server to check the card; the hand changes when the server
            // answers with SHOW_CARD.
            if (mLegeKarte) {
                mSkatClient.sendMessage(ClientMessages.CHECK_CARD, String.valueOf(k.wert));
            }
        }
    }

    /**
     * Show a chat message at a certain place
     */
    public void showChatMessage(final int spielerId, String chatMessage) {
        // Bubbles are skipped during the settlement; each shown bubble is hidden 7.5 seconds later
        // through handler message 5.
        if (!mAbrechnung) {
            mTextViewChatAnzeige[spielerId].setText(chatMessage);
            mChatAnzeige[spielerId].setVisibility(View.VISIBLE);
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    Message message = mHandler.obtainMessage(5, spielerId);
                    message.sendToTarget();
                }
            };
            if (mChatTimer[spielerId] != null) {
                mChatTimer[spielerId].cancel();
            }
            mChatTimer[spielerId] = new Timer();
            mChatTimer[spielerId].schedule(tt, 7500);
        }
    }

    public void showTrumpfWaehlen() {
        showDranSign(true);
        findViewById(R.id.layoutTrumpfWaehlen).setVisibility(View.VISIBLE);
    }

    public void showTrumpfWaehlenHand() {
        showDranSign(true);
        findViewById(R.id.layoutTrumpfWaehlenHand).setVisibility(View.VISIBLE);
    }

    public void trumpfClicked(int trumpfInt, String ansage) {
        // Sends the type and announcement joined by #, for example 5#hand, and closes both choice
        // dialogs.
        showDranSign(false);
        findViewById(R.id.layoutTrumpfWaehlen).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutTrumpfWaehlenHand).setVisibility(View.INVISIBLE);
        mSkatClient.sendMessage(ClientMessages.TRUMPF, String.valueOf(trumpfInt) + "#" + ansage);
    }

    public void addNotice(String notice) {
        // Queues while a box is open, so notices appear one after another in arrival order.
        if (mMsgBoxVisible) {
            mNachrichtenQueue.offer(notice);
        } else {
            msgBox(notice);
        }
    }

    public void addReizMessage(int spielerId, String msg) {
        showChatMessage(spielerId, msg);
        // Lowercasing matches the sound category names, for example Weg becomes weg, while number
        // bids get the reizen_ prefix in playReizSound.
        playReizSound(mSoundSatz[spielerId], msg.toLowerCase());
    }

    public void clearReizWerte() {
        if (mReizFields[0] != null) {
            mReizFields[0].setText("");
        }
        if (mReizFields[1] != null) {
            mReizFields[1].setText("");
        }
        if (mReizFields[2] != null) {
            mReizFields[2].setText("");
        }
    }

    public String getSpecial() {
        // The strongest checked announcement wins in the order ouvert, schwarz, schneider, with
        // hand when none is checked.
        String special = "hand";
        if (((CheckBox) findViewById(R.id.checkBoxOuvertAnsagen)).isChecked()) {
            special = "ouvert";
        } else if (((CheckBox) findViewById(R.id.checkBoxSchwarzAnsagen)).isChecked()) {
            special = "schwarz";
        } else if (((CheckBox) findViewById(R.id.checkBoxSchneiderAnsagen)).isChecked()) {
            special = "schneider";
        }
        return special;
    }

    public void enableCards() {
        // Allows one card to be played and hides every hourglass.
        mLegeKarte = true;
        showDranSign(true);
        for (int i = 0; i <= 2; i++) {
            ImageView iSanduhr = mSanduhr[i];
            if (iSanduhr != null) {
                iSanduhr.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showDranSign(boolean b) {
        if (b) {
            findViewById(R.id.layoutDran).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparentGreen));
        } else {
            findViewById(R.id.layoutDran).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparent));
        }

    }

    public void karteLegen(int spielerId, int karte) {
        // Laying the own card closes the Contra offer and ends the own turn; the turn sign is left
        // alone in a replay.
        if (spielerId == mSpielerId) {
            findViewById(R.id.layoutContra).setVisibility(View.INVISIBLE);
            if (!mRecorded) {
                showDranSign(false);
            }
            mLegeKarte = false;
        }
        // A card laid while all three table cards still show starts a new trick: the old cards
        // move to mLetzterStich and the table clears.
        if (mTischKarten[0].getVisibility() == View.VISIBLE && mTischKarten[1].getVisibility() == View.VISIBLE && mTischKarten[2].getVisibility() == View.VISIBLE) {
            for (int i = 0; i <= 2; i++) {
                mLetzterStich[i] = mTischKarten[i].wert;
                mTischKarten[i].setVisibility(View.INVISIBLE);
            }
            if (!mRecorded) {
                findViewById(R.id.letzterStichButton).setVisibility(View.VISIBLE);
            }
        }
        // The seat's table view is reused with the new card id and shown above the others before
        // the card leaves the hand.
        mTischKarten[spielerId].changeValue(karte);
        mTischKarten[spielerId].setVisibility(View.VISIBLE);
        findViewById(R.id.layoutTischkarten).setVisibility(View.VISIBLE);
        mTischKarten[spielerId].bringToFront();

        removeKarte(spielerId, karte);
    }

    public void addKarte(int spielerId, int karte) {
        // The hand is rebuilt through showKarten so the added card is sorted in.
        int[] karten = new int[mKarten[spielerId].size() + 1];
        for (int i = 0; i < karten.length - 1; i++) {
            karten[i] = mKarten[spielerId].get(i).wert;
        }
        karten[karten.length - 1] = karte;
        showKarten(spielerId, karten);
    }

    public void removeKarte(int spielerId, int karte) {

        // Hidden opponent cards are card backs, so remove a card with id 0 instead
        if (!mRecorded && spielerId != mSpielerId && !(mOuvert && mOuvertPlayer == spielerId) && !mShowOpponentCards) {
            karte = 0;
        }

        // If no card in the hand has this id, the hand stays as it is.
        boolean inArray = false;
        for (Karte k : mKarten[spielerId]) {
            if (k.wert == karte) {
                inArray = true;
            }
        }

        if (inArray) {
            // Builds an array one shorter that skips the matching id, for example hand 3, 7, 9
            // without 7 gives 3, 9; for a hand of backs it gives one back fewer.
            int[] karten = new int[mKarten[spielerId].size() - 1];
            int offset = 0;
            for (int i = 0; i <= karten.length; i++) {
                if (mKarten[spielerId].get(i).wert == karte) {
                    offset = -1;
                } else {
                    karten[i + offset] = mKarten[spielerId].get(i).wert;
                }
            }
            showKarten(spielerId, karten);
        }
    }

    /**
     * The recorded settlement lists each player's card points, a blank row, then the lines from
     * AbrechnungsGenerator.
     */
    public void showRecordedAbrechnung() {
        ((ViewGroup) findViewById(R.id.layoutRecordedAbrechnungZaehlen))
                .removeAllViews();
        AbrechnungsGenerator gen = new AbrechnungsGenerator();
        List<String[]> out = gen.generateAbrechnungFromRecord(mRecordedGameData);

        for (int i = 0; i < 3; i++) {
            addTextViewsToRecordedAbrechnung("Augen " + mRecordedGameData.spielerName[i], String.valueOf(mRecordedGameData.augen[i]));
        }

        addTextViewsToRecordedAbrechnung("", "");

        for (String[] l : out) {
            addTextViewsToRecordedAbrechnung(l[0], l[1]);
        }

        findViewById(R.id.layoutRecordedAbrechnung).setVisibility(View.VISIBLE);
    }

    public void addTextViewsToRecordedAbrechnung(String counterName, String counterValue) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvCounterName = new TextView(this);
        // The name column is card_width wide so values line up in a second column.
        tvCounterName.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.card_width), LayoutParams.WRAP_CONTENT));
        TextView tvCounterValue = new TextView(this);
        tvCounterName.setText(counterName);
        tvCounterValue.setText(counterValue);
        ((ViewGroup) findViewById(R.id.layoutRecordedAbrechnungZaehlen)).addView(ll);
        ll.addView(tvCounterName);
        ll.addView(tvCounterValue);
    }

    public void showAbrechnung() {
        mAbrechnung = true;
        findViewById(R.id.layoutAbrechnung).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutAbrechnung).bringToFront();
    }

    /**
     * Builds the settlement for one finished game and updates the running score columns and
     * Bock-Ramsch markers, which persist until clearAbrechnung.
     */
    public void makeAbrechnung(GameData gameData) {
        ((ViewGroup) findViewById(R.id.layoutAbrechnungZaehlen)).removeAllViews();
        AbrechnungsGenerator gen = new AbrechnungsGenerator();
        List<String[]> out = gen.generateAbrechnungsText(gameData);
        // Type 6 lists no card points; type 0 adds the skat's points as 120 minus the three
        // players', for example 50, 40 and 25 leave 5.
        if (gameData.trumpf != 6) {
            for (int i = 0; i < 3; i++) {
                addTextViewsToAbrechnung("Augen " + gameData.spielerName[i], String.valueOf(gameData.augen[i]));
            }
            if (gameData.trumpf == 0) {
                addTextViewsToAbrechnung("Augen Skat", String.valueOf(120 - gameData.augen[0] - gameData.augen[1] - gameData.augen[2]));
            }
        }

        addTextViewsToAbrechnung("", "");

        for (int i = 0; i < out.size(); i++) {
            addTextViewsToAbrechnung(out.get(i)[0], out.get(i)[1]);
        }

        // Exactly one changed standing names that seat, won if it rose and lost if it fell, for
        // example 100 to 148 is won; no change or several changes give fixed titles.
        int winnerCounter = 0;
        int winnerId = 0;
        for (int i = 0; i < 3; i++) {
            if (gameData.punkteStand[i] != mLastPkte[i]) {
                winnerCounter++;
                winnerId = i;
            }
        }

        TextView tvAbrechnungsTitel = findViewById(R.id.textViewAbrechnungTitel);
        if (winnerCounter == 0) {
            tvAbrechnungsTitel.setText("Niemand hat gewonnen/verloren? Komisch!");
        } else if (winnerCounter > 1) {
            tvAbrechnungsTitel.setText("Es gibt mehrere Verlierer!");
        } else {
            int bilanz = gameData.punkteStand[winnerId] - mLastPkte[winnerId];
            if (bilanz > 0) {
                tvAbrechnungsTitel.setText(mUserName[winnerId] + " hat gewonnen!");
            } else {
                tvAbrechnungsTitel.setText(mUserName[winnerId] + " hat verloren!");
            }
        }

        String[] pkteFormat = new String[3];

        for (int i = 0; i < 3; i++) {
            // Positive standings get a leading plus sign, zero and negatives show as they are.
            if (gameData.punkteStand[i] > 0) {
                pkteFormat[i] = "+" + gameData.punkteStand[i];
            } else {
                pkteFormat[i] = String.valueOf(gameData.punkteStand[i]);
            }

            // Änderung in Pkte anzeigen
            if (gameData.punkteStand[i] != mLastPkte[i]) {
                TextView changes = new TextView(this);
                changes.setText(pkteFormat[i]);
                changes.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                changes.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup container = findViewById(R.id.layoutAbrechnungPunkteColumn0);
                switch (i) {
                    case 1:
                        container = findViewById(R.id.layoutAbrechnungPunkteColumn1);
                        break;
                    case 2:
                        container = findViewById(R.id.layoutAbrechnungPunkteColumn2);
                        break;
                }
                container.addView(changes);
                findViewById(R.id.scrollViewAbrechnung).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                ScrollView sv = findViewById(R.id.scrollViewAbrechnung);
                                sv.fullScroll(View.FOCUS_DOWN);
                            }
                        });
            }
            // Stored so the next game data message can be compared against it.
            mLastPkte[i] = gameData.punkteStand[i];
        }
        // A fresh marker is added when one was requested or a stroke is due past the last existing
        // marker; the nine-game variant uses its own blank image.
        if (addBockRamsch || (gameData.brAbstreichen && brViews.size() <= brCounter)) {
            // Bockramsch anzeigen
            ImageView brView = new ImageView(this);
            brView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ((ViewGroup) findViewById(R.id.layoutAbrechnungPunkteColumnBR)).addView(brView);
            brViews.add(brView);
            if (gameData.br9) {
                brView.setImageResource(R.drawable.brx0);
            } else {
                brView.setImageResource(R.drawable.br0);
            }
        }
        if (gameData.brAbstreichen) {
            brStriche++;
            if (brViews.size() <= brCounter) {
                addBockRamsch = true;
            }
            // Strikes the current marker once more. When brStriche reaches 6, or 9 with br9, it
            // wraps and the next marker becomes current.
            ImageView brView = brViews.get(brCounter);
            if (gameData.br9) {
                brView.setImageResource(brResourcesX[brStriche]);
            } else {
                brView.setImageResource(brResources[brStriche]);
            }
            if (gameData.br9) {
                if (brStriche == 9) {
                    brStriche = 0;
                    brCounter++;
                }
            } else {
                if (brStriche == 6) {
                    brStriche = 0;
                    brCounter++;
                }
            }
        }
        // At the Bierlachs end the end notice is shown and the whole sheet is wiped at the next
        // clearField.
        if (gameData.bierlachsEnd) {
            findViewById(R.id.bierlachsEndeLayout).setVisibility(View.VISIBLE);
            mClearAbrechnung = true;
        }
        showAbrechnungsButton();
    }

    public void addTextViewsToAbrechnung(String counterName, String counterValue) {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvCounterName = new TextView(this);
        tvCounterName.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.card_width), LayoutParams.WRAP_CONTENT));
        TextView tvCounterValue = new TextView(this);
        tvCounterName.setText(counterName);
        tvCounterValue.setText(counterValue);
        // Same layout as the recorded settlement rows, with a display-dependent text size given in
        // pixels.
        tvCounterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_display_dependent));
        tvCounterValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_display_dependent));
        ((ViewGroup) findViewById(R.id.layoutAbrechnungZaehlen)).addView(ll);
        ll.addView(tvCounterName);
        ll.addView(tvCounterValue);
    }

    public void weiterButtonAction(View v) {
        // Clears the table and shows the waiting label, which HIDE_WAIT_LABEL removes when the
        // next game starts.
        mAbrechnung = false;
        clearField();
        findViewById(R.id.layoutContentTable).setEnabled(true);
        findViewById(R.id.layoutWarte).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutAbrechnung).setVisibility(View.INVISIBLE);
        mSkatClient.sendString(ClientMessages.CONTINUE);
    }

    public void skatZeigenButtonAction(View v) {
        // The skat arrives later as a skatInfo message.
        mSkatClient.sendString(ClientMessages.GET_SKAT);
    }

    public void updateUserNames() {
        ((TextView) findViewById(R.id.textViewSpielername0)).setText(mUserName[0]);
        ((TextView) findViewById(R.id.textViewSpielername1)).setText(mUserName[1]);
        ((TextView) findViewById(R.id.textViewSpielername2)).setText(mUserName[2]);

        ((TextView) findViewById(R.id.textViewSpielername0Abrechnung))
                .setText(mUserName[0]);
        ((TextView) findViewById(R.id.textViewSpielername1Abrechnung))
                .setText(mUserName[1]);
        ((TextView) findViewById(R.id.textViewSpielername2Abrechnung))
                .setText(mUserName[2]);

        // Once seats 1 and 2 both have names the add-computer button is hidden.
        if (mUserName[1] != null && !mUserName[1].isEmpty()
                && mUserName[2] != null && !mUserName[2].isEmpty()) {
            findViewById(R.id.buttonAddComputer).setVisibility(View.INVISIBLE);
        }
    }

    public void letzterStichButtonAction(View v) {
        for (int i = 0; i < 3; i++) {
            // Starts at the seat that led and brings each card to the front in playing order, so
            // the last card played lies on top.
            int id = (mLastVorhand + i) % 3;
            mLetzterStichKarten[id].changeValue(mLetzterStich[id]);
            mLetzterStichKarten[id].bringToFront();

        }
        findViewById(R.id.layoutLetzterStich).setVisibility(View.VISIBLE);
    }

    public void letzterStichWegButtonAction(View v) {
        findViewById(R.id.layoutLetzterStich).setVisibility(View.INVISIBLE);
    }

    public void skatInfoWegButtonAction(View v) {
        findViewById(R.id.layoutSkatInfo).setVisibility(View.INVISIBLE);
    }

    public void hideAll() {
        // Hides only the direct children of layoutAll; their own children keep their visibility.
        ViewGroup vg = findViewById(R.id.layoutAll);
        for (int i = 0; i < vg.getChildCount(); i++) {
            vg.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the per-game flags, removes every hand view, hides all overlays and the table cards,
     * drops queued notices and clears the announcement boxes; the settlement sheet is only wiped
     * when a Bierlachs end was flagged.
     */
    public void clearField() {
        addBockRamsch = false;
        mOuvert = false;
        mShowOpponentCards = false;
        mBuben10erEinsortiert = false;
        for (int i = 0; i <= 2; i++) {
            List<Karte> karten = mKarten[i];
            if (karten != null) {
                for (Karte k : karten) {
                    ((ViewGroup) k.getParent()).removeView(k);
                }
                mKarten[i].clear();
            }
            Karte tischKarte = mTischKarten[i];
            if (tischKarte != null) {
                tischKarte.setVisibility(View.INVISIBLE);
            }
        }
        hideAlleinspieler();
        clearReizWerte();
        for (int i = 0; i < 3; i++) {
            hideJungfrau(i);
        }
        if (mClearAbrechnung) {
            mClearAbrechnung = false;
            clearAbrechnung();
        }

        findViewById(R.id.layoutTrumpfWaehlen).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutTrumpfWaehlenHand).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutTrumpfAnzeige).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutContra).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutContraRe).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSag).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutHoer).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSkatAufnehmen).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSkatOk).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSchenkenGegner).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSchenkenInitiativ).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSchenkenMitspieler).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutGrandHand).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutWarte).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutZurAbrechnung).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutSkatInfo).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutLetzterStich).setVisibility(View.INVISIBLE);
        findViewById(R.id.letzterStichButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.layoutGameRecord).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewAugen0).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewAugen1).setVisibility(View.INVISIBLE);
        findViewById(R.id.textViewAugen2).setVisibility(View.INVISIBLE);

        mNachrichtenQueue.clear();
        ((TextView) findViewById(R.id.textViewTrumpfAnzeige)).setText("");
        ((Button) findViewById(R.id.buttonSagWeg)).setText("Weg");

        ((CheckBox) findViewById(R.id.checkBoxSchneiderAnsagen)).setChecked(false);
        ((CheckBox) findViewById(R.id.checkBoxSchwarzAnsagen)).setChecked(false);
        ((CheckBox) findViewById(R.id.checkBoxOuvertAnsagen)).setChecked(false);
    }

    /**
     * Wipes the score columns and markers and zeroes the stroke counters and last standings, so
     * the next game compares against zero.
     */
    private void clearAbrechnung() {
        ((ViewGroup) findViewById(R.id.layoutAbrechnungPunkteColumn0)).removeAllViews();
        ((ViewGroup) findViewById(R.id.layoutAbrechnungPunkteColumn1)).removeAllViews();
        ((ViewGroup) findViewById(R.id.layoutAbrechnungPunkteColumn2)).removeAllViews();
        ((ViewGroup) findViewById(R.id.layoutAbrechnungPunkteColumnBR)).removeAllViews();
        brViews.clear();
        brCounter = brStriche = 0;
        mLastPkte[0] = mLastPkte[1] = mLastPkte[2] = 0;
    }

    private void playSound(int resId) {
        if (resId > 0) {
            Logger.getAnonymousLogger().log(Level.INFO, "Trying to play sound with resId: " + resId);

            // Each sound gets its own player, released when it finishes playing.
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, resId);
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.release();
                        }
                    });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
        }
    }

    private void playReizSound(String satz, String reiz) {
        // A seat with no sound set plays nothing; a numeric bid uses the reizen_ category, for
        // example 18 becomes reizen_18.
        if (satz != null && !satz.equals("")) {
            if (isIntegral(reiz))
                playRandomSound(satz, "reizen_" + reiz);
            else
                playRandomSound(satz, reiz);
        }
    }

    /**
     * True only when the whole text parses as an int, for example 18 but not 18a or an empty text.
     */
    private boolean isIntegral(String s) {
        try {
            Integer.parseInt(s);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Sound names follow set_category_NN with a two-digit counter; the loop counts variants from
     * 01 until one is missing and a random existing one is played.
     */
    private void playRandomSound(String satz, String kategorie) {
        if (satz != null && !satz.isEmpty()) {
            satz = satz.toLowerCase();
            if (!satz.equals("")) {
                boolean exists = true;
                int i = 0;
                String sound;
                // Count the numbered sound variants that exist for this category
                while (exists) {
                    i++;
                    String count = String.valueOf(i);
                    if (count.length() < 2) {
                        count = "0" + count;
                    }
                    sound = satz + "_" + kategorie + "_" + count;
                    int resId = getResources().getIdentifier(sound, "raw",
                            getPackageName());
                    if (resId > 0) {
                        exists = true;
                    } else {
                        exists = false;
                    }
                }
                // The loop ends at one past the last variant, so with 01 to 03 present i is 4 and
                // the pick lies in 1 to 3; with none present 01 is tried and the error line
                // printed.
                String rnd = String
                        .valueOf(((int) (Math.random() * (i - 1))) + 1);
                if (rnd.length() < 2) {
                    rnd = "0" + rnd;
                }
                sound = satz + "_" + kategorie + "_" + rnd;
                System.out.println("Playing reiz-sound: " + sound);
                int resId = getResources().getIdentifier(sound, "raw",
                        getPackageName());
                if (resId > 0) {
                    playSound(resId);
                } else {
                    System.out.println("ERROR Kann sound nicht abspielen!");
                }
            }
        }
    }

    public void bierlachsEndeOkButtonAction(View v) {
        findViewById(R.id.bierlachsEndeLayout).setVisibility(View.INVISIBLE);
    }

    public void showSkat(int skat0, int skat1) {
        mSkatInfo[0].changeValue(skat0);
        mSkatInfo[1].changeValue(skat1);
        findViewById(R.id.layoutSkatInfo).setVisibility(View.VISIBLE);
    }

    /**
     * Searches friends by the shown name, toggles friendship for every exact match, then flips
     * both labels from the flag read before the change.
     */
    public void freunschaftAendernButtonAction(View v) {
        final String name = ((TextView) findViewById(R.id.textViewSpielernameDetails)).getText().toString();
        final FriendsService friendsService = RetrofitFactory.getRetrofitService(FriendsService.class, (MyApplication) getApplication());
        friendsService.findFriends(name).enqueue(new DefaultCallback<List<FriendItem>>(this) {
            @Override
            public void callback(Response<List<FriendItem>> response) {
                for (final FriendItem f : response.body()) {
                    if (f.name.equals(name)) {
                        (f.isFriend ? friendsService.removeFriend(f.id) : friendsService.addFriend(f.id)).enqueue(new DefaultCallback<Void>(MainActivity.this) {
                            @Override
                            public void callback(Response<Void> response) {
                                ((TextView) findViewById(R.id.textViewFreundschaftsstatus)).setText(f.isFriend ? "Nicht in Freundesliste" : "In Freundesliste");
                                ((Button) findViewById(R.id.buttonFreundschaftAendern)).setText(f.isFriend ? "Zu Freundesliste hinzufügen" : "Von Freundesliste löschen");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Holds the screen weakly, so a message still queued after the screen is gone is dropped
     * instead of keeping the screen in memory.
     */
    static class SkatClientHandler extends Handler {
        private final WeakReference<MainActivity> mMain;

        SkatClientHandler(MainActivity main) {
            mMain = new WeakReference<>(main);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity main = mMain.get();
            if (main != null) {
                main.handleMessage(msg);
            }
        }
    }

    public void onHttpAnswer(String msg, String uuid) {

    }

    public void playEntryTune() {
    }
}
