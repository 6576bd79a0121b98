/*
 * Lets the user pick a recorded game in two steps and opens it for replay. The list view first
 * shows the sessions fetched from RecordedGamesService. Tapping a session fetches its games and
 * replaces the list contents, and tapping a game fetches its full data, which is passed as JSON to
 * MainActivity. sessionIds and spieleIds are kept in the same order as the rows, so a tapped
 * position maps straight to the id for the next request. showProgress hides the list behind a
 * progress view while each request is pending.
 */
package de.brirarex.jskatforandroid.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import de.brirarex.jskatforandroid.Constants;
import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.data.GameData;
import de.brirarex.jskatforandroid.data.SessionList;
import de.brirarex.jskatforandroid.data.SpieleList;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.RecordedGamesService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

public class RecordedGameChooseActivity extends LifecycleActivity {

    private RecordedGamesService mRecordedGamesService;
    /**
     * Filled in row order by the session callback, so index i holds the id of row i.
     */
    List<Integer> sessionIds = new ArrayList<>();
    /**
     * Filled in row order by the games callback, so index i holds the game id of row i.
     */
    List<Integer> spieleIds = new ArrayList<>();
    View mProgressView;
    View mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecordedGamesService = RetrofitFactory.getRetrofitService(RecordedGamesService.class,
                ((MyApplication) getApplication()));

        setContentView(R.layout.activity_recorded_game_choose);

        mProgressView = findViewById(R.id.recroded_games_progress);
        mScrollView = findViewById(R.id.recorded_games_scroll_view);

        // The progress view stays up until the session answer arrives and the callback turns it
        // off.
        showProgress(true);
        mRecordedGamesService.getSessions().enqueue(getSessionListCallback());
    }

    private Callback<SessionList> getSessionListCallback(){
        return new DefaultCallback<SessionList>(this){
            @Override
            public void callback(Response<SessionList> response) {
                showProgress(false);
                // Cleared before refilling so positions start again at 0 and match the new
                // adapter.
                sessionIds.clear();
                TitleSubtitleListAdapter adapter = new TitleSubtitleListAdapter(RecordedGameChooseActivity.this,
                        R.layout.title_subtitle_list_item);

                for(SessionList.Session s:response.body().getSessionList()){
                    // Formats the timestamp, taken as milliseconds since the epoch, as
                    // day.month.year hours:minutes in the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    String timeInfo = sdf.format(new Date(s.getTimestamp()));
                    adapter.add(new TitleSubtitleItem("Gegner: " + s.getGegner1() + ", " + s.getGegner2() +
                            " - Anzahl Spiele: " + s.getAnzahlSpiele(), timeInfo, Color.LTGRAY));

                    sessionIds.add(s.getSessionId());
                }

                ((ListView)findViewById(R.id.listViewRecordedGames)).setAdapter(adapter);
                ((ListView)findViewById(R.id.listViewRecordedGames)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showProgress(true);
                        // The tap position picks the session id recorded for that row; this works
                        // because sessionIds and the adapter are filled in the same loop.
                        mRecordedGamesService.getSpiele(sessionIds.get(position)).enqueue(getSpieleListCallback());
                    }
                });
            }
        };
    }

    private Callback<SpieleList> getSpieleListCallback(){
        return new DefaultCallback<SpieleList>(this){
            @Override
            public void callback(Response<SpieleList> response) {
                showProgress(false);
                // Clearing and refilling spieleIds, then setting a new adapter and click listener
                // on the same ListView, replaces the session rows with this session's games.
                spieleIds.clear();
                TitleSubtitleListAdapter adapter = new TitleSubtitleListAdapter(RecordedGameChooseActivity.this,
                        R.layout.title_subtitle_list_item);

                for(SpieleList.Spiel s:response.body().getSpieleList()){
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    String timeInfo = sdf.format(new Date(s.getTimestamp()));

                    // Trumpf codes 0 and 7 are handled apart below: for 0, neither Hand nor the
                    // soloist is shown; for 7, only the soloist is left out.
                    int trumpf = s.getTrumpf();
                    String title = "Spiel: " + Constants.getTrumpfString(trumpf);
                    // Ouvert takes precedence, so an ouvert game never also shows Hand.
                    if(s.getOuvert()){
                        title += " Ouvert";
                    }else if(trumpf != 0 && s.getHand()){
                        title += " Hand";
                    }
                    if(trumpf != 0 && trumpf != 7){
                        title += "   *   Alleinspieler: " + s.getAlleinspieler();
                    }
                    title += "   *   Wert: " + s.getWert();
                    // A positive result gives green, a negative one red and zero light gray; e.g.
                    // -3 first yields light gray, then the second check turns it red.
                    int color = s.getGewonnenVerloren()>0?Color.GREEN:Color.LTGRAY;
                    color = s.getGewonnenVerloren()<0?Color.RED:color;

                    adapter.add(new TitleSubtitleItem(title, timeInfo, color));

                    spieleIds.add(s.getSpielId());
                }

                ((ListView)findViewById(R.id.listViewRecordedGames)).setAdapter(adapter);
                ((ListView)findViewById(R.id.listViewRecordedGames)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showProgress(true);
                        mRecordedGamesService.getGameData(spieleIds.get(position)).enqueue(getGameDataCallback());
                    }
                });
            }
        };
    }

    private Callback<GameData> getGameDataCallback(){
        return new DefaultCallback<GameData>(this){
            @Override
            public void callback(Response<GameData> response) {
                showProgress(false);
                Intent intent = new Intent(RecordedGameChooseActivity.this, MainActivity.class);
                intent.putExtra("recorded", true);
                // The response body is serialized with Gson so the whole GameData fits in a string
                // extra, and the "recorded" extra marks the intent as carrying recorded data.
                intent.putExtra("spielData", new Gson().toJson(response.body()));
                RecordedGameChooseActivity.this.startActivity(intent);
            }
        };
    }

    private void showProgress(final boolean show){
        // Uses the platform's short animation duration for both fades.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set at once and again when the fade ends, so the view finishes in the
        // requested state.
        mScrollView.setVisibility(show?View.GONE:View.VISIBLE);
        mScrollView.animate().setDuration(shortAnimTime).alpha(show?0f:1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mScrollView.setVisibility(show?View.GONE:View.VISIBLE);
            }
        });

        // The progress view is always toggled opposite to the list.
        mProgressView.setVisibility(show?View.VISIBLE:View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show?1f:0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show?View.VISIBLE:View.GONE);
            }
        });
    }

}
