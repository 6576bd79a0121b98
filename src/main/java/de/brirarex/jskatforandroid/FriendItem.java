package de.brirarex.jskatforandroid;

import android.view.View;

/**
 * One row of a friend list: id, name and friendship come from the server, the button is set up by
 * the screen.
 */
public class FriendItem {
    public long id;
    public String name;
    public boolean isFriend;
    public String buttonText;
    /**
     * Not part of the JSON
     */
    public transient View.OnClickListener listener;
    /**
     * Enabled until the screen turns the button off.
     */
    public boolean buttonEnabled = true;
}
