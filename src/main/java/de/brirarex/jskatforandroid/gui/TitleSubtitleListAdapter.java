/*
 * Renders TitleSubtitleItem rows, each showing title and subtitle text on the item's background
 * color. Items are kept both in ArrayAdapter's own storage and in the local data list, which
 * getView reads by position, and add keeps the two in step.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brirarex.jskatforandroid.R;

import java.util.ArrayList;
import java.util.List;

public class TitleSubtitleListAdapter extends ArrayAdapter<TitleSubtitleItem> {
    Context context;
    int layoutResourceId;
    /**
     * Must stay index-aligned with the superclass items, because the superclass count decides
     * which positions getView is asked for.
     */
    List<TitleSubtitleItem> data = new ArrayList<>();

    public TitleSubtitleListAdapter(Context context, int layoutResourceId){
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    public TitleSubtitleListAdapter(Context context, int layoutResourceId, TitleSubtitleItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        // Copies the array element by element so data matches the items handed to the superclass.
        for(int i = 0; i<data.length; i++){
            this.data.add(data[i]);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TitleSubtitleHolder holder = null;

        if(row == null)
        {
            // The cast assumes the adapter was created with an Activity context; any other Context
            // throws ClassCastException here.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TitleSubtitleHolder();
            holder.title = row.findViewById(R.id.textViewItemTitle);
            holder.subtitle = row.findViewById(R.id.textViewItemSubtitle);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (TitleSubtitleHolder)row.getTag();
        }

        TitleSubtitleItem item = data.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        // Set on every call because a recycled row still carries the color of the item it showed
        // before.
        row.setBackgroundColor(item.bgColor);

        return row;
    }

    @Override
    public void add(TitleSubtitleItem object) {
        super.add(object);
        // Also records the item locally; without this, getView would read past the end of data for
        // newly added rows.
        data.add(object);
    }

    static class TitleSubtitleHolder
    {
        TextView title;
        TextView subtitle;
    }
}
