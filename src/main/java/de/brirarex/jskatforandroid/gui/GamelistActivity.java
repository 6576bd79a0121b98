/*
 * Lists joinable game tables from GameListService and opens MainActivity with the websocket
 * address of the chosen table. The display strings in gameListAdapter and the entries in
 * websocketAddress are kept index-aligned. Position 0 is the entry for opening a new table, paired
 * with the list's empty server, and each position i above 0 is server i-1. The list reloads on
 * every onResume and on each swipe-to-refresh; a swipe posts a message to GamelistSwipeHandler,
 * which calls gameListRefresh.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.data.ServerList;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.GameListService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import retrofit2.Callback;
import retrofit2.Response;

public class GamelistActivity extends LifecycleActivity {

    ArrayAdapter<String> gameListAdapter;
    /**
     * Same length and order as gameListAdapter, so a clicked position indexes straight into it.
     */
    ArrayList<String> websocketAddress = new ArrayList();
    String username;
    private GameListService gameListService;


    /**
     * Created together with the activity, so the handler uses the looper of the thread that
     * constructs it.
     */
    private Handler swipeHandler = new GamelistSwipeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelist);
        this.gameListService = RetrofitFactory.getRetrofitService(GameListService.class, (MyApplication) getApplication());

        username = getIntent().getStringExtra("username");
        gameListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listViewGames)).setAdapter(gameListAdapter);

        ((ListView) findViewById(R.id.listViewGames)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String table = (String) parent.getItemAtPosition(position);
                Logger.getAnonymousLogger().log(Level.INFO, "Joining the game " + table);
                Intent intent = new Intent(GamelistActivity.this, MainActivity.class);
                intent.putExtra("connectDirectly", true);
                // This lookup works because fillGameList adds each address and its label in the
                // same order; position 0 therefore connects to the empty server to open a new
                // table.
                intent.putExtra("serverAddress", websocketAddress.get(position));
                startActivity(intent);
            }
        });


        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.layoutContentGameList);
        // The refresh goes through the handler rather than calling gameListRefresh directly; the
        // spinner keeps turning until fillGameList stops it.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeHandler.obtainMessage().sendToTarget());
    }

    private void showMultiplayerInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Diese App ist eine reine Multiplayer App! Falls keine Spiele in der Liste auftauchen, dann " +
                "gibt es gerade niemanden der spielen möchte. Alleine spielen ist nicht möglich! " +
                "Am besten du verabredest dich mit Freunden um zu einer bestimmten Zeit zu spielen.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also covers the first display, since onResume follows onCreate.
        this.gameListRefresh();
    }

    public void gameListRefresh() {
        gameListService.listGames().enqueue(getGameListCallback());
    }

    private Callback<ServerList> getGameListCallback() {
        return new DefaultCallback<ServerList>(this) {
            @Override
            public void callback(Response<ServerList> response) {
                fillGameList(response.body());
            }
        };
    }

    public void fillGameList(ServerList serverList) {
        // Both lists are cleared together so the index pairing starts fresh.
        gameListAdapter.clear();
        websocketAddress.clear();
        gameListAdapter.add("Neuen Tisch eröffnen");
        websocketAddress.add(serverList.getEmptyServer());
        for (ServerList.Server server : serverList.getServers()) {
            websocketAddress.add(server.getAddress());
            String nurFreunde = "";
            if (server.isNurFreunde())
                nurFreunde = " (Privat)";
            // For example, a private table titled Skat with 2 players shows as "Skat - 2/3 Spieler
            // (Privat)".
            String gameListItem = server.getTitle() + " - " + server.getPlayers() + "/3 Spieler" + nurFreunde;
            gameListAdapter.add(gameListItem);
        }

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.layoutContentGameList);
        // Ends the swipe spinner; this runs for every loaded list, including reloads started by
        // onResume.
        swipeRefreshLayout.setRefreshing(false);
    }
}
