/*
 * Each tab builds a bare ListView and fetches its favourites on the first resume. It keeps them
 * for the fragment's life and, on every resume, rebuilds the adapter through a genre filter. Late
 * answers do no harm, because showFavorites draws only while both the view and the data exist.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.qobuz.QobuzClient;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.FavoriteItem;
import com.galsaza.model.qobuz.favorites.FavoriteDetail;
import com.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One tab of the favourites page: the user's Qobuz favourites of one kind, loaded once, limited to
 * the genres ticked in FragQobuzFavorites.favoriteItems when any are. The list is drawn again on
 * each resume, so a change in the genre screen shows on return.
 */
abstract class FragFavoriteList extends Fragment {

    /**
     * The favourites kind sent to QobuzClient.getFavorites, fixed by each subclass's constructor.
     */
    private final String type;
    /**
     * Null means not loaded yet; once it is set, onResume stops asking for it.
     */
    private List<FavoriteItem> favorites = null;
    private ListView listView = null;

    FragFavoriteList(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (favorites != null) {
            showFavorites();
            return;
        }
        QobuzClient.getFavorites(type, new QobuzClient.Listener() {
            @Override
            public void onLoaded(List<FavoriteItem> items) {
                favorites = items;
                showFavorites();
            }

            @Override
            public void onFailed() {
                WAApplication.instance.showMessage(getActivity(), true, ResUtils.getString("qobuz_Load_failed"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to null so that an answer arriving after the view is gone finds null and draws
        // nothing.
        listView = null;
    }

    private void showFavorites() {
        if (listView == null || favorites == null) return;
        // Example: with only genre id 5 ticked, favourites A in genre 5 and B in genre 7 give just
        // A; with no ticks at all, both are shown.
        Set<String> genres = new HashSet<>();
        for (FavoriteItem genre : FragQobuzFavorites.favoriteItems) {
            if (((FavoriteDetail) genre).selected) genres.add(genre.id);
        }
        List<String> names = new ArrayList<>();
        for (FavoriteItem item : favorites) {
            if (genres.isEmpty() || genres.contains(item.genreId)) names.add(item.name);
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
    }
}
