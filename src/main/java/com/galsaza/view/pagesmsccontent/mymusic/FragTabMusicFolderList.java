/*
 * Lists a playlist's song titles from PlaylistStore in a plain list and shows the empty layout
 * when there are none. The three setters must run before the view is made: initView reads title,
 * playlistName and folderName once, and later setter calls redraw nothing. Back pops the fragment
 * back stack.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.action.PlaylistStore;
import com.galsaza.model.PendingSong;
import com.skin.ResUtils;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * The songs filed under one playlist, by title in the order they were filed. The header shows the
 * title; with no songs the empty view shows the folder's name over a note.
 */
public class FragTabMusicFolderList extends FragTabLocBase {

    View rootView;
    ListView listView;
    TextView emptyTextView;

    /**
     * Empty strings, not null, so setText and the store lookup still get a value when a setter is
     * never called.
     */
    String title = "";
    String playlistName = "";
    String folderName = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_menu_mymusic, container, false);
        // initView must come first, because bindSlots and initUtils use listView and
        // emptyTextView, which it fills in.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.vlist);
        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_playlist_label)).setText(folderName);
        emptyTextView.setText(ResUtils.getString("mymusic_No_songs"));
        rootView.findViewById(R.id.vmore).setVisibility(View.GONE);
        initPageView(rootView);

        List<String> titles = new ArrayList<String>();
        // Read each time the view is built, so coming back to this page shows the store's songs at
        // that moment.
        for (PendingSong song : new PlaylistStore().getSongs(playlistName)) {
            titles.add(song.title);
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        // Example: two songs give two rows and hide the empty layout; no songs give an empty
        // adapter and show it.
        rootView.findViewById(R.id.emtpy_layout).setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindSlots() {
        bindListViewOnScrollListener(listView);
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops whatever was last put on the activity's back stack, which is this page only
                // if it was added with addToBackStack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void initUtils() {
        updateThemeWisound();
    }

    @Override
    public void updateThemeWisound() {
        emptyTextView.setTextColor(ThemeColors.contentTextColor);
    }
}
