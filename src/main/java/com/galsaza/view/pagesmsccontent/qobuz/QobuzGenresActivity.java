/*
 * Each tick is written straight into its entry, so the choice lives in the list object itself, not
 * in the activity. For genre types other than favourites that list is new on each opening, and the
 * choice ends with the activity.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.action.qobuz.QobuzClient;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.FavoriteItem;
import com.galsaza.model.qobuz.favorites.FavoriteDetail;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Qobuz genres, each with a tick. Genre type 1 is the favourites page's filter: the genres
 * are loaded into FragQobuzFavorites.favoriteItems when it is empty, and a tick sets the entry's
 * selected flag, which that page reads when it shows again.
 */
public class QobuzGenresActivity extends Activity {

    private static final int GENRE_TYPE_FAVORITES = 1;

    private List<FavoriteItem> genres;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qobuz_genres);
        // A missing extra counts as the favourites type.
        int genreType = getIntent().getIntExtra("QobuzGenresActivity genre type", GENRE_TYPE_FAVORITES);
        // For favourites this shares the static list by reference, so loading and ticking here
        // change what FragQobuzFavorites and the favourite tabs read.
        genres = genreType == GENRE_TYPE_FAVORITES ? FragQobuzFavorites.favoriteItems : new ArrayList<FavoriteItem>();

        ((TextView) findViewById(R.id.vtitle)).setText(ResUtils.getString("qobuz_Genres"));
        findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.vlist);
        // In multiple-choice mode the ListView flips an item's checked state before the click
        // listener runs, so isItemChecked returns the new state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((FavoriteDetail) genres.get(position)).selected = listView.isItemChecked(position);
            }
        });

        // A filled list is shown as it is, with no request, so genres are fetched at most once
        // while the shared list stays filled.
        if (!genres.isEmpty()) {
            showGenres();
            return;
        }
        QobuzClient.getGenres(new QobuzClient.Listener() {
            @Override
            public void onLoaded(List<FavoriteItem> items) {
                // Cleared and refilled in place rather than replaced, so every holder of the
                // shared list sees the result.
                genres.clear();
                genres.addAll(items);
                showGenres();
            }

            @Override
            public void onFailed() {
                // The list stays empty, so the next opening tries the request again.
                WAApplication.instance.showMessage(QobuzGenresActivity.this, true, ResUtils.getString("qobuz_Load_failed"));
            }
        });
    }

    private void showGenres() {
        // Names go in list order, so row i matches genres.get(i) for both clicks and ticks; every
        // entry must be a FavoriteDetail for the casts to succeed.
        List<String> names = new ArrayList<>();
        for (FavoriteItem genre : genres) {
            names.add(genre.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < genres.size(); i++) {
            listView.setItemChecked(i, ((FavoriteDetail) genres.get(i)).selected);
        }
    }
}
