package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;

/**
 * Replacement of the pull-to-refresh widget (outside code that can't be had), written from its
 * callers. A vertical layout of a head view, the pullable list and a foot view (its first and last
 * children). Pulling the list down from its top past the head's height refreshes: the head shows
 * and onRefresh is called until refreshCompleted. When the list reaches its end (see
 * PullableListViewWithControl) it loads more: the foot shows and onLoadMore is called until
 * loadmoreCompleted.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnRefreshListener listener;
    private PullableListViewWithControl pullable;
    private int state = IDLE;
    private final int touchSlop;
    private float downY;
    private float pulled;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshCompleted() {
        finish(REFRESHING, head());
    }

    public void loadmoreCompleted() {
        finish(LOADING, foot());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(head(), false);
        show(foot(), false);
    }

    /** Called by the list it holds. */
    public void setPullable(PullableListViewWithControl pullable) {
        this.pullable = pullable;
    }

    /** Called by the list when it reaches its end; false when busy or nobody listens. */
    public boolean loadMore() {
        if (state != IDLE || listener == null) {
            return false;
        }
        state = LOADING;
        show(foot(), true);
        listener.onLoadMore(this);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return state == IDLE && pullable != null && pullable.isAtTop() && ev.getY() - downY > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                pulled = Math.max(0, (ev.getY() - downY) / 2);
                if (pullable != null) {
                    pullable.setTranslationY(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullable != null) {
                    pullable.setTranslationY(0);
                }
                View head = head();
                int needed = Math.max(touchSlop, head == null ? 0 : head.getMeasuredHeight());
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && state == IDLE && pulled >= needed && listener != null) {
                    state = REFRESHING;
                    show(head, true);
                    listener.onRefresh(this);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void finish(int from, View view) {
        if (state == from) {
            state = IDLE;
            show(view, false);
        }
    }

    private View head() {
        return getChildCount() >= 3 ? getChildAt(0) : null;
    }

    private View foot() {
        return getChildCount() >= 3 ? getChildAt(getChildCount() - 1) : null;
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
