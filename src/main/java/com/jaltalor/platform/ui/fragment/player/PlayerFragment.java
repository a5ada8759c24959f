/*
 * Shows the local player's current track and controls it. Each of the three buttons calls the
 * shared LocalPlayer's engine and then refreshes the page at once, and while the page is started
 * the player's change callback refreshes it as well. refresh reads the selected track, the extra's
 * album and the playing state anew each time; the only thing it keeps is the cover URL it last
 * loaded. The player is fetched in onCreateView, which runs before onStart, so the callback can be
 * set in onStart and is cleared again in onStop.
 */
package com.jaltalor.platform.ui.fragment.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.R;
import com.jaltalor.platform.player.audio.core.PlayerEngine;
import com.jaltalor.platform.player.audio.core.local.LocalPlayer;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.ui.image.ImageUtils;

import java.util.Objects;

/** The local player's page: the track playing, with play/pause, previous and next. */
public class PlayerFragment extends Fragment {

    /**
     * Set in onCreateView to the instance that LocalPlayer.getInstance returns for this context,
     * and used by every handler and by refresh.
     */
    private LocalPlayer player;
    private ImageView cover;
    private TextView title;
    private TextView album;
    private TextView playButton;
    /**
     * coverShown is the URL last handed to the loader, and coverSet says whether any URL was
     * handed over yet. The flag is needed because a null URL on the first refresh would otherwise
     * equal the null starting value and never load.
     */
    private String coverShown;
    private boolean coverSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jaltalor_fragment_player, container, false);
        player = LocalPlayer.getInstance(requireContext());
        cover = view.findViewById(R.id.iv_player_cover);
        title = view.findViewById(R.id.tv_player_title);
        album = view.findViewById(R.id.tv_player_album);
        playButton = view.findViewById(R.id.btn_player_play);
        view.findViewById(R.id.btn_player_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.getEngine().prev();
                refresh();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.getEngine().playOrPause();
                refresh();
            }
        });
        view.findViewById(R.id.btn_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.getEngine().next();
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the player does not call refresh on the views
        // of a stopped page.
        player.setOnChange(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        player.setOnChange(null);
    }

    private void refresh() {
        PlayerEngine engine = player.getEngine();
        Playable track = engine.getSelectedTrack();
        PlayerExtra extra = player.getExtra();
        title.setText(track == null ? null : track.getTitle());
        // Left empty when there is no extra or the extra has no album.
        album.setText(extra == null || extra.getAlbum() == null ? null : extra.getAlbum().getAlbumTitle());
        playButton.setText(engine.isPlaying() ? R.string.jaltalor_pause : R.string.jaltalor_play);
        String coverUrl = track == null ? null : track.getCoverUrl();
        // Each cover loads once, not on every progress tick.
        if (!coverSet || !Objects.equals(coverShown, coverUrl)) {
            // Example: the first refresh with no track finds coverSet false and loads the
            // placeholder for a null URL. Later refreshes that still have a null URL skip the load
            // until the URL changes.
            coverSet = true;
            coverShown = coverUrl;
            ImageUtils.loadRoundImage(cover, coverUrl, R.mipmap.jaltalor_loading_img_1_to_1, 8, 200, 200);
        }
    }
}
