/*
 * Base for album track lists. It binds each TrackItemView row with its position and track, and
 * hands the row the page provider set on the adapter. Subclasses supply the row factory, and
 * albumId is kept for their use.
 */
package com.jaltalor.platform.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.ui.adapter.view.item.TrackItemView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.utils.report.PageProvider;

/** The track list of an album; TrackItemView rows get the track and the list's page order. */
public abstract class BaseTrackAdapter extends BaseRecyclerAdapter<Track> {

    public final Context context;
    protected final String albumId;
    private PageProvider pageProvider;

    public BaseTrackAdapter(Context context, String albumId) {
        this.context = context;
        this.albumId = albumId;
    }

    /** The pages the list shows, for the row numbers; null: plain numbering. */
    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindView(View view, int position, Track item) {
        // Rows made from other views are left as the factory built them.
        if (view instanceof TrackItemView) {
            TrackItemView<Track> row = (TrackItemView<Track>) view;
            // Set on every bind, not only when the row is created, so a provider set later, or
            // cleared to null, also reaches recycled rows.
            row.setSortProvider(pageProvider);
            row.setData(position, item);
        }
    }
}
