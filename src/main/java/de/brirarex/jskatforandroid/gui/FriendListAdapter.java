/*
 * Binds FriendItem objects to rows of a given layout, each showing the item's name and one button
 * whose label, click listener and enabled state come from the item. Besides ArrayAdapter's own
 * storage, the class keeps a parallel data list: add writes to both, and getView reads from data.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.brirarex.jskatforandroid.FriendItem;
import de.brirarex.jskatforandroid.R;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends ArrayAdapter<FriendItem> {

    int layoutResourceId;
    Context context;
    /**
     * Filled only by add and by the array constructor; getView indexes into it by position.
     */
    List<FriendItem> data = new ArrayList<FriendItem>();

    public FriendListAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    public FriendListAdapter(Context context, int layoutResourceId,
                             FriendItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        for (int i = 0; i < data.length; i++) {
            this.data.add(data[i]);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FriendHolder holder = null;

        if (row == null) {
            // The context must be an Activity, since its layout inflater is obtained through a
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new FriendHolder();
            holder.name = row.findViewById(R.id.textViewFriendName);
            holder.btn = row.findViewById(R.id.buttonFriendAdd);

            // Storing the looked-up views as the row's tag lets recycled rows skip findViewById.
            row.setTag(holder);
        } else {
            holder = (FriendHolder) row.getTag();
        }

        FriendItem friendItem = data.get(position);
        // Every field is set on each bind, because a recycled row still holds the previous item's
        // text, listener and enabled state.
        holder.name.setText(friendItem.name);
        holder.btn.setText(friendItem.buttonText);
        holder.btn.setOnClickListener(friendItem.listener);
        holder.btn.setEnabled(friendItem.buttonEnabled);
        return row;
    }

    @Override
    public void add(FriendItem object) {
        super.add(object);
        data.add(object);
    }

    static class FriendHolder {
        TextView name;
        Button btn;
    }
}
