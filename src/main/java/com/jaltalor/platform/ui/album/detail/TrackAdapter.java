/*
 * Sets each row's view type from the track and from TrackListManager's paidTrackIds, and builds
 * the rich-text intro row shown for the detail tab's placeholder; TrackViewFactory turns those
 * types into views.
 */
package com.jaltalor.platform.ui.album.detail;

import android.content.Context;
import android.util.TypedValue;

import com.jaltalor.platform.http.bean.xmlyres.album.Album;
import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.ui.adapter.BaseTrackAdapter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.album.detail.AlbumDetailFragment.TrackListManager;
import com.jaltalor.platform.ui.view.RichTextView;
import com.jaltalor.platform.utils.ResUtils;
import com.jaltalor.platform.utils.ScreenUtils;

class TrackAdapter extends BaseTrackAdapter {

    /**
     * Read for paidTrackIds, the RecyclerView's context and the album.
     */
    final TrackListManager manager;

    TrackAdapter(TrackListManager manager, Context context, String albumId) {
        super(context, albumId);
        this.manager = manager;
    }

    @Override
    protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
        return new TrackViewFactory(this);
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder id is checked first, then free tracks (0), then tracks in paidTrackIds
        // (2), with everything else 1; the click handler and PlayableConverter test in the same
        // order.
        Track track = getItem(position);
        // placeholder track for the album detail text
        if (track.getId() == -15728655L) {
            return 3;
        }
        if (track.isFree()) {
            return 0;
        }
        if (manager.paidTrackIds.contains(track.getId())) {
            return 2;
        }
        return 1;
    }

    //加载专辑详情
    public RichTextView createHeaderView(Album album) {
        // The view is told the screen width minus the 12dp padding on each side; the bottom
        // padding is 50dp.
        RichTextView richTextView = new RichTextView(manager.recyclerView.getContext());
        int padding = ResUtils.dp2px(12.0F);
        richTextView.setPadding(padding, padding, padding, ResUtils.dp2px(50.0F));
        richTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        richTextView.setTextColor(0xff666666);
        richTextView.setViewWidth(ScreenUtils.getScreenWidth(context) - padding - padding);
        richTextView.setRichText(album.getAlbumRichIntro());
        return richTextView;
    }
}
