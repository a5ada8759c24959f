/*
 * A BaseAdapter over a list of NodeInfo owned by the caller; each row is drawn as one plain
 * TextView.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.bean.NodeInfo;

import java.util.List;

/**
 * The list of a node page's rows: each row shows its title and artist.
 */
public class NodeItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<NodeInfo> rows;

    public NodeItemAdapter(Context context, List<NodeInfo> rows) {
        this.context = context;
        // The list is held, not copied, so changes to it appear after notifyDataSetChanged.
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public NodeInfo getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one with default
        // styling is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        NodeInfo row = rows.get(position);
        // A null or empty artist adds nothing. Title Hits with artist Ann shows "Hits - Ann", and
        // a null title shows "null".
        String artist = row.getArtist() == null || row.getArtist().isEmpty() ? "" : " - " + row.getArtist();
        view.setText(row.getTitle() + artist);
        return view;
    }
}
