/*
 * Lets the user see, search, add and remove friends through FriendsService calls whose results
 * arrive asynchronously in DefaultCallback subclasses. Each callback builds a fresh
 * FriendListAdapter and sets it on one of two list views: the friend list, whose rows carry a
 * remove button, or the search results, whose rows carry an add button. Adding or removing a
 * friend reruns both the search and the friend list load, so the button states and the list are
 * rebuilt from the server's new data. The service field is assigned in onCreate, and every request
 * method depends on it.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.brirarex.jskatforandroid.FriendItem;
import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.FriendsService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

public class FreundeActivity extends LifecycleActivity {
    /**
     * Assigned once in onCreate before the first request; the list, search, add and remove calls
     * all go through it.
     */
    private FriendsService friendsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freunde);
        // Must run before refreshFriends below, which enqueues a request on this service.
        this.friendsService = RetrofitFactory.getRetrofitService(FriendsService.class, (MyApplication) getApplication());

        refreshFriends();

        ((EditText) findViewById(R.id.editTextFreundeSuchen)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacting only to the key-down event runs the search once per press, not again on
                // the matching key-up.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sucheFreundeButtonAction(null);
                }
                return true; // consume.
            }
        });
    }

    private void refreshFriends() {
        // Returns at once; the list view is filled later, by the callback.
        friendsService.listFriends().enqueue(getFriendListCallback());
    }

    private Callback<List<FriendItem>> getFriendListCallback() {
        // Each response replaces the adapter instead of clearing the old one, so the view shows
        // exactly the last list loaded.
        return new DefaultCallback<List<FriendItem>>(this) {
            @Override
            public void callback(Response<List<FriendItem>> response) {
                FriendListAdapter adapter = new FriendListAdapter(FreundeActivity.this, R.layout.list_view_item_friend);

                List<FriendItem> items = response.body();
                for (FriendItem friendItem : items) {
                    // The listener closes over this item, so the confirmation dialog names it and
                    // the removal sends its id.
                    friendItem.listener = createRemoveFriendListener(friendItem);
                    friendItem.buttonText = "Entfernen";
                    adapter.add(friendItem);
                }

                ((ListView) findViewById(R.id.listViewFreunde)).setAdapter(adapter);
            }
        };
    }


    public View.OnClickListener createRemoveFriendListener(final FriendItem friendItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be dismissed with the back key or by touching outside it, so
                // it closes only through Ja or Nein.
                AlertDialog.Builder builder = new AlertDialog.Builder(FreundeActivity.this);
                builder.setMessage(friendItem.name + " wirklich aus der Freundesliste entfernen?")
                        .setCancelable(false)
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the Ja path contacts the server; after the removal both
                                // lists are reloaded, and the two requests may finish in either
                                // order.
                                friendsService.removeFriend(friendItem.id).enqueue(new DefaultCallback<Void>(FreundeActivity.this) {
                                    @Override
                                    public void callback(Response<Void> response) {
                                        sucheFreundeButtonAction(null);
                                        refreshFriends();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing else is needed, because an AlertDialog closes on its own
                                // when one of its buttons is pressed.
                                return;
                            }
                        });
                builder.create().show();
            }
        };
    }

    public View.OnClickListener createAddFriendListener(final FriendItem friendItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike removal, adding needs no confirmation; the two reloads afterwards rebuild
                // both lists from the server's new state.
                friendsService.addFriend(friendItem.id).enqueue(new DefaultCallback<Void>(FreundeActivity.this) {
                    @Override
                    public void callback(Response<Void> response) {
                        sucheFreundeButtonAction(null);
                        refreshFriends();
                    }
                });
            }
        };
    }

    /**
     * The view argument is not read, which lets the editor listener and the add and remove
     * callbacks call this with null.
     */
    public void sucheFreundeButtonAction(View v) {
        // An empty field is passed unchanged to findFriends as an empty string.
        String searchstring = ((EditText) findViewById(R.id.editTextFreundeSuchen)).getText().toString();
        friendsService.findFriends(searchstring).enqueue(new DefaultCallback<List<FriendItem>>(this) {
            @Override
            public void callback(Response<List<FriendItem>> response) {
                FriendListAdapter adapter = new FriendListAdapter(FreundeActivity.this, R.layout.list_view_item_friend);
                List<FriendItem> items = response.body();
                for (FriendItem friendItem : items) {
                    friendItem.buttonText = "+";

                    // People who are already friends keep the + label, but their button is
                    // disabled; other items keep the buttonEnabled value they arrived with.
                    if (friendItem.isFriend) {
                        friendItem.buttonEnabled = false;
                    }

                    friendItem.listener = createAddFriendListener(friendItem);
                    adapter.add(friendItem);
                }

                ((ListView) findViewById(R.id.listViewFreundeSuchen)).setAdapter(adapter);
            }
        });
    }
}
