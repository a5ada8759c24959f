/*
 * Keeps one ConcatAdapter as the real adapter, with a fixed HeaderAdapter of header views first
 * and then whatever adapter setAdapter is given, so the caller's rows keep their own positions and
 * view types. onScrolled fires onLoadMore when the last combined row shows. dispatchTouchEvent
 * fires onRefresh when a downward drag ends at the top. The loadingMore and refreshing flags block
 * repeats and a refresh during a load, and only refreshComplete clears them.
 */
package com.jaltalor.platform.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical RecyclerView with header views above its adapter's rows. When the last row comes into
 * sight it asks its listener for more (unless noMore); a pull down at the top asks it to refresh.
 * refreshComplete ends both and clears noMore: a list shown anew may have more again.
 */
public class HeaderRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Set when the last page is in: no more load-more requests until refreshComplete. */
    public boolean noMore;

    private final HeaderAdapter headers = new HeaderAdapter();
    /**
     * Headers are added first, so their rows always come before the inner adapter's.
     */
    private final ConcatAdapter concat = new ConcatAdapter(headers);
    private Adapter<? extends ViewHolder> inner;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingMore;
    private boolean refreshing;
    private float downY;

    public HeaderRecyclerView(Context context) {
        this(context, null);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onScrolled casts the layout manager to LinearLayoutManager, so load-more needs this kind
        // of manager to stay in place.
        setLayoutManager(new LinearLayoutManager(context));
        // This calls super because this class's own setAdapter sets only the rows below the
        // headers.
        super.setAdapter(concat);
    }

    /** The rows below the header views. */
    @Override
    public void setAdapter(Adapter adapter) {
        // Only one inner adapter sits after the headers; a null adapter leaves just the headers.
        if (inner != null) {
            concat.removeAdapter(inner);
        }
        inner = adapter;
        if (adapter != null) {
            concat.addAdapter(adapter);
        }
    }

    public void addHeaderView(View view) {
        // known only grows, so a view keeps the type of its first index. For example, add A and B
        // (types 0 and 1), then remove A, and B keeps type 1.
        if (!headers.known.contains(view)) {
            headers.known.add(view);
        }
        headers.views.add(view);
        headers.notifyItemInserted(headers.views.size() - 1);
    }

    public boolean hasHeaderView(View view) {
        return headers.views.contains(view);
    }

    public void removeHeaderView(View view) {
        // Only the first row showing the view is removed.
        int index = headers.views.indexOf(view);
        if (index >= 0) {
            headers.views.remove(index);
            headers.notifyItemRemoved(index);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
        loadingMore = false;
        noMore = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // No load-more while another request is out, or while the inner adapter has no rows, so
        // headers alone never trigger it.
        if (loadingListener == null || !loadingMoreEnabled || noMore || loadingMore || refreshing
                || inner == null || inner.getItemCount() == 0) {
            return;
        }
        LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
        // The count includes header rows: 2 headers and 20 rows make 22 items, so this fires once
        // position 21 is visible.
        if (layout.findLastVisibleItemPosition() >= concat.getItemCount() - 1) {
            // Set before the call so that scrolls during the load don't ask again.
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start of the gesture, which ACTION_UP measures against.
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled
                && loadingListener != null && !refreshing && !loadingMore && !canScrollVertically(-1)
                && event.getY() - downY > getHeight() / 5f) {
            // Reached only when the list can't scroll further up and the drag went down more than
            // a fifth of the height, e.g. over 200 px on a 1000 px tall list.
            refreshing = true;
            loadingListener.onRefresh();
        }
        // The touch is always passed on, whether or not a refresh was fired.
        return super.dispatchTouchEvent(event);
    }

    /** One row per header view, each of a view type of its own: its place in known. */
    private static class HeaderAdapter extends Adapter<ViewHolder> {
        final List<View> views = new ArrayList<>();
        final List<View> known = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // The index in known, which onCreateViewHolder turns back into the view itself.
            return known.indexOf(views.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = known.get(viewType);
            // Params a RecyclerView can't use are replaced by full width and wrapped height.
            if (!(view.getLayoutParams() instanceof LayoutParams)) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // An empty anonymous subclass, since ViewHolder is abstract.
            ViewHolder holder = new ViewHolder(view) {
            };
            // A header view stands in its own row only: never handed to another.
            holder.setIsRecyclable(false);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header view is the row; there is nothing to fill in.
        }

        @Override
        public int getItemCount() {
            return views.size();
        }
    }
}
