/*
 * Finds the album header's background and cover images, title, announcer, play count and intro
 * texts, and the two tab views, by id inside a view that is already inflated. It inflates nothing
 * and keeps no root.
 */
package com.jaltalor.platform.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.R;

/**
 * The views of layout jaltalor_fragment_pay_album_detail_header, written as a binding generator
 * would.
 */
public final class JaltalorFragmentPayAlbumDetailHeaderBinding {

    public final ImageView ivHeadBg;
    public final ImageView ivAlbumCover;
    public final TextView tvAlbumTitle;
    public final TextView tvAnnouncer;
    public final TextView tvPlayCount;
    public final TextView tvAlbumIntro;
    public final View tabTrackList;
    public final View tabAlbumDetail;

    private JaltalorFragmentPayAlbumDetailHeaderBinding(View rootView) {
        // Each lookup runs once, under rootView only; an id missing from that tree leaves its
        // field null, and views swapped in later are not seen.
        ivHeadBg = rootView.findViewById(R.id.iv_head_bg);
        ivAlbumCover = rootView.findViewById(R.id.iv_album_cover);
        tvAlbumTitle = rootView.findViewById(R.id.tv_album_title);
        tvAnnouncer = rootView.findViewById(R.id.tv_announcer);
        tvPlayCount = rootView.findViewById(R.id.tv_play_count);
        tvAlbumIntro = rootView.findViewById(R.id.tv_album_intro);
        tabTrackList = rootView.findViewById(R.id.tab_track_list);
        tabAlbumDetail = rootView.findViewById(R.id.tab_album_detail);
    }

    /** The binding of an inflated jaltalor_fragment_pay_album_detail_header. */
    public static JaltalorFragmentPayAlbumDetailHeaderBinding bind(View rootView) {
        return new JaltalorFragmentPayAlbumDetailHeaderBinding(rootView);
    }
}
