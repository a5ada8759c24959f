/*
 * Builds a list page whose first row is an inflated header. onCreateView inflates the base layout,
 * inflates the header into the list and binds it by reflection to the subclass's type argument,
 * then wraps the whole view through attachSwipe. A scroll listener maps the scroll offset onto the
 * title bar's alpha, so the header's height sets how fast the bar fades in. Subclasses switch
 * between content and error with showContentView and showErrorView, and may return
 * createSwipeLayout from attachSwipe to get an edge swipe that presses back.
 */
package com.jaltalor.platform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.imagecore.ImageLoader;
import com.jaltalor.platform.R;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.databinding.JaltalorFragmentBaseHeaderListBinding;
import com.jaltalor.platform.ui.image.ImageUtils;
import com.jaltalor.platform.util.ContextHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A page of a title bar over a list whose first row is a header (layout getHeaderLayoutId, bound
 * as T, whose static bind(View) makes the binding). It shows a loading state until
 * showContentView or showErrorView. The title bar fades in as the header scrolls away.
 */
public abstract class BaseHeaderListFragment<T> extends Fragment {

    protected JaltalorFragmentBaseHeaderListBinding baseBinding;
    protected T headerBinding;
    protected HeaderRecyclerView recyclerView;
    private View headerView;

    protected abstract int getHeaderLayoutId();

    /** The image setHeaderImage is given by the page. */
    protected abstract String getHeaderImageUrl();

    protected abstract ImageView getHeaderImageView();

    /** The page's whole view; a page may wrap it (createSwipeLayout). */
    protected View attachSwipe(View view) {
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ContextHolder.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseBinding = JaltalorFragmentBaseHeaderListBinding.inflate(inflater, container, false);
        recyclerView = baseBinding.recyclerView;
        // Inflated with the list as parent but not attached, so the header gets layout params made
        // by the list; addHeaderView then places it.
        headerView = inflater.inflate(getHeaderLayoutId(), recyclerView, false);
        headerBinding = bindHeader(headerView);
        recyclerView.addHeaderView(headerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Before layout, the header's height is 0; the floor of 1 avoids dividing by zero.
                int height = Math.max(1, headerView.getHeight());
                // Alpha grows with the scroll offset and is capped at opaque: with a 300-pixel
                // header, an offset of 150 gives 150 * 255 / 300 = 127, and an offset of 300 or
                // more gives 255.
                baseBinding.titleView.setTitleAlpha(Math.min(255, view.computeVerticalScrollOffset() * 255 / height));
            }
        });
        // Whatever attachSwipe returns becomes the fragment's view, while baseBinding still holds
        // the unwrapped layout.
        return attachSwipe(baseBinding.getRoot());
    }

    @SuppressWarnings("unchecked")
    private T bindHeader(View header) {
        Class<?> type = getClass();
        // Walks up from the concrete class to the one that extends BaseHeaderListFragment
        // directly, since a subclass of a subclass carries no type argument of its own. The chain
        // must extend BaseHeaderListFragment with a type argument.
        while (!(type.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) type.getGenericSuperclass()).getRawType() != BaseHeaderListFragment.class) {
            type = type.getSuperclass();
        }
        // The argument must be a concrete class; a type variable here, as in a generic subclass,
        // fails the cast below.
        Type binding = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Calls the binding class's static bind(View) with a null receiver. getMethod finds
            // only public methods, and any failure, including one thrown inside bind, ends in the
            // IllegalStateException.
            return (T) ((Class<?>) binding).getMethod("bind", View.class).invoke(null, header);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(binding + " has no static bind(View)", e);
        }
    }

    protected void showContentView() {
        baseBinding.loadingView.setVisibility(View.GONE);
        baseBinding.errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /** message, or the plain load failure message when null. */
    protected void showErrorView(String message) {
        baseBinding.loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        baseBinding.errorView.setVisibility(View.VISIBLE);
        baseBinding.errorView.setText(TextUtils.isEmpty(message) ? getString(R.string.jaltalor_load_failed) : message);
    }

    /** Loads url, blurred, into view. */
    protected void setHeaderImage(String url, ImageView view) {
        ImageLoader.with(getActivity())
                .load(url)
                .error(R.drawable.jaltalor_bg_album_detail_head_default)
                .placeholder(R.drawable.jaltalor_bg_album_detail_head_default)
                .bitmapTransform(ImageUtils.getBlurTransformation())
                .into(view);
    }

    /** content in a layout that goes back when swiped to the right from its left edge. */
    protected View createSwipeLayout(View content) {
        // The content becomes the only child, which is the one onTouchEvent slides.
        SwipeLayout layout = new SwipeLayout(content.getContext());
        layout.addView(content);
        return layout;
    }

    /**
     * An inner class, not static, so a finished swipe can reach the fragment's getActivity().
     */
    private class SwipeLayout extends FrameLayout {
        private final float edge;
        private final int slop;
        private float downX;
        private float downY;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            // The edge strip is 24 dp wide, which is 48 pixels at a density of 2.
            edge = 24 * getResources().getDisplayMetrics().density;
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /** Takes over a gesture that starts at the left edge and moves mostly to the right. */
        private boolean track(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                dragging = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
                float dx = event.getX() - downX;
                // Re-checked on each move until it holds, then kept until the next down. The
                // gesture must start inside the edge strip, move right past the touch slop, and
                // move more sideways than vertically: a move from x 10 to x 40 with a slop of 16
                // and a dy of 5 takes over, while the same move with a dy of 40 does not.
                dragging = downX < edge && dx > slop && dx > Math.abs(event.getY() - downY);
            }
            return dragging;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Returning true takes the gesture away from the list for the rest of it.
            return track(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Once this layout has intercepted, or when no child took the down, events arrive here
            // without passing through onInterceptTouchEvent, so tracking again keeps downX and
            // dragging current.
            track(event);
            // Leftward moves clamp to 0, so the content never slides past its left edge.
            float dx = Math.max(0, event.getX() - downX);
            View content = getChildAt(0);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dragging ? dx : 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    content.setTranslationX(0);
                    // Back is pressed only when the release lies more than a third of the width to
                    // the right, which on a 1080-pixel layout means past 360 pixels, and only
                    // while the fragment is still attached.
                    if (dragging && dx > getWidth() / 3f && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    dragging = false;
                    break;
            }
            // Claims the gesture only when it began in the edge strip, so that this layout keeps
            // receiving its moves; other touches are left to the views beneath.
            return downX < edge;
        }
    }
}
