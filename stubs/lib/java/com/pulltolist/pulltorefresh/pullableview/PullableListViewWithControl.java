package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;

/**
 * Replacement of the pull-to-refresh widget's list (outside code that can't be had): a ListView
 * inside a PullToRefreshLayout that tells the layout whether it stands at its top, and asks it to
 * load more once its last row shows, once for each number of rows.
 */
public class PullableListViewWithControl extends ListView {

    private PullToRefreshLayout layout;
    private int askedAtCount = -1;

    public PullableListViewWithControl(Context context) {
        this(context, null);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (layout != null && total > 0 && first + visible >= total && total != askedAtCount && layout.loadMore()) {
                    askedAtCount = total;
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof PullToRefreshLayout) {
                layout = (PullToRefreshLayout) p;
                layout.setPullable(this);
                return;
            }
        }
    }

    /** True when the first row shows whole, or there is none. */
    public boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }
}
