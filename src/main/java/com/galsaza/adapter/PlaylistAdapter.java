/*
 * Shows a playlist editor list from a PlaylistItem list that the adapter shares with the caller.
 * Each inflated row gets the one shared click handler on its delete and rename buttons; the
 * handler looks up the row's current position in the ListView and calls the listener with it and
 * that same list. A listener that edits the list must call notifyDataSetChanged for the rows to
 * follow.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.model.PlaylistItem;

import java.util.List;

/**
 * The playlist editor: each row shows a playlist's name and song count between a delete and a
 * rename button. A button tap hands the listener the row's index (found through the list view the
 * rows belong to) and the adapter's own list.
 */
public class PlaylistAdapter extends ArrayAdapter<PlaylistItem> {

    public interface OnPlaylistActionListener {
        void onDelete(int index, List<PlaylistItem> list);

        void onRename(int index, List<PlaylistItem> list);
    }

    private final List<PlaylistItem> items;
    private final ListView listView;
    private OnPlaylistActionListener listener;

    /**
     * One handler for all rows; the row is found at tap time rather than stored, since recycled
     * rows change position.
     */
    private final View.OnClickListener actions = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gives INVALID_POSITION when the button is no longer part of a row shown by listView.
            int index = listView.getPositionForView(v);
            // Taps before setListener, or on a row no longer shown, do nothing.
            if (listener == null || index == AdapterView.INVALID_POSITION) {
                return;
            }
            // Anything that is not the delete button is taken as rename; only those two buttons
            // get this handler.
            if (v.getId() == R.id.vdelete) {
                listener.onDelete(index, items);
            } else {
                listener.onRename(index, items);
            }
        }
    };

    public PlaylistAdapter(Activity context, List<PlaylistItem> items, ListView listView) {
        // Resource 0 is never inflated by ArrayAdapter, since getView inflates its own row layout.
        super(context, 0, items);
        this.items = items;
        this.listView = listView;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public void setListener(OnPlaylistActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_mymusic_playlist, parent, false);
            // Listeners are attached only when a row is first inflated; recycled rows keep theirs.
            row.findViewById(R.id.vdelete).setOnClickListener(actions);
            row.findViewById(R.id.vrename).setOnClickListener(actions);
        }
        // Name and count are set on every bind, so a recycled row never shows the previous
        // playlist.
        PlaylistItem item = items.get(position);
        ((TextView) row.findViewById(R.id.vname)).setText(item.name);
        ((TextView) row.findViewById(R.id.vcount)).setText(String.valueOf(item.count));
        return row;
    }
}
