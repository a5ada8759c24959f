/*
 * Shows SongItem rows, each with icon, name and count, from a list shared with the caller.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.model.SongItem;

import java.util.List;

/** The playlists list: each row shows the item's icon, name and song count. */
public class SongAdapter extends ArrayAdapter<SongItem> {

    private final List<SongItem> items;

    public SongAdapter(Activity context, List<SongItem> items) {
        // Resource 0 is unused because getView inflates its own row layout.
        super(context, 0, items);
        this.items = items;
    }

    public List<SongItem> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated only when there is no recycled row to reuse.
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_mymusic_song, parent, false);
        }
        // All three views are reset on every bind, so recycled rows show only this item.
        SongItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.vicon)).setImageResource(item.iconResId);
        ((TextView) row.findViewById(R.id.vname)).setText(item.name);
        ((TextView) row.findViewById(R.id.vcount)).setText(String.valueOf(item.count));
        return row;
    }
}
