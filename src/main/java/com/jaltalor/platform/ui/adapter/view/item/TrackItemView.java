/*
 * A track row that inflates its layout into itself and fills four text views: the number, from the
 * position and the sort provider; the title; and the play and favourite counts, formatted by
 * NumberFormatUtils. Subclasses may swap the layout through getLayoutId, but it must keep the four
 * view ids.
 */
package com.jaltalor.platform.ui.adapter.view.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.platform.R;
import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.utils.NumberFormatUtils;
import com.jaltalor.platform.utils.report.PageProvider;

/** One row of a track list: its number, title, play count and favourite count. */
public class TrackItemView<T extends Track> extends FrameLayout {

    protected TextView tvIndex;
    protected TextView tvTitle;
    protected TextView tvPlayCount;
    protected TextView tvFavoriteCount;
    protected PageProvider sortProvider;

    public TrackItemView(Context context) {
        super(context);
        // initView runs from the constructor, so an override of getLayoutId or initView runs
        // before the subclass's own fields are set and must not rely on them.
        initView();
    }

    protected int getLayoutId() {
        return R.layout.jaltalor_item_track;
    }

    protected void initView() {
        // Attaches the inflated layout to this view, so the findViewById calls below find its
        // children.
        View.inflate(getContext(), getLayoutId(), this);
        tvIndex = findViewById(R.id.tv_track_index);
        tvTitle = findViewById(R.id.tv_track_title);
        tvPlayCount = findViewById(R.id.tv_track_play_count);
        tvFavoriteCount = findViewById(R.id.tv_track_favorite_count);
    }

    public void setSortProvider(PageProvider sortProvider) {
        this.sortProvider = sortProvider;
    }

    /** In descending order the numbers count down from the total. */
    public void setData(int position, T data) {
        if (sortProvider != null && sortProvider.isReverseOrder()) {
            // With a total of 50, position 0 shows 50 and position 49 shows 1. Otherwise, and also
            // when there is no provider, position 0 shows 1.
            tvIndex.setText(String.valueOf(sortProvider.getTotalCount() - position));
        } else {
            tvIndex.setText(String.valueOf(position + 1));
        }
        tvTitle.setText(data.getTrackTitle());
        tvPlayCount.setText(NumberFormatUtils.formatCount(data.getPlayCount()));
        tvFavoriteCount.setText(NumberFormatUtils.formatCount(data.getFavoriteCount()));
    }
}
