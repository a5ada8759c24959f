/*
 * Turns the adapter's view types into row views: 1 is the masked row, 2 the try-listen row, 3 the
 * album's rich-text intro, and any other type, such as 0, a plain TrackItemView.
 */
package com.jaltalor.platform.ui.album.detail;

import android.view.View;

import com.jaltalor.platform.ui.adapter.view.item.TrackItemView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

class TrackViewFactory extends BaseRecyclerAdapter.BaseItemViewFactory {

    final TrackAdapter adapter;

    TrackViewFactory(TrackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View createView(int viewType) {
        if (viewType == 1) {
            return new AlbumDetailFragment.TrackItemHolder(adapter.context);
        } else if (viewType == 2) {
            return new AlbumDetailFragment.TryListenHolder(adapter.context);
        } else if (viewType == 3) {
            // Built from the manager's album each time a view of this type is created.
            return adapter.createHeaderView(adapter.manager.getAlbum());
        } else {
            return new TrackItemView<>(adapter.context);
        }
    }
}
