/*
 * Inflates jaltalor_fragment_base_header_list and holds its root FrameLayout together with the
 * list, loading, error and title views, each looked up by id once when the binding is built.
 */
package com.jaltalor.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.platform.R;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.ui.view.CommonTitleView;

/** The views of layout jaltalor_fragment_base_header_list, written as a binding generator would. */
public final class JaltalorFragmentBaseHeaderListBinding {

    private final FrameLayout rootView;
    public final HeaderRecyclerView recyclerView;
    public final View loadingView;
    public final TextView errorView;
    public final CommonTitleView titleView;

    private JaltalorFragmentBaseHeaderListBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // findViewById answers null for an id the layout lacks, so a field can be null when the
        // layout changes.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);
        titleView = rootView.findViewById(R.id.title_view);
    }

    public static JaltalorFragmentBaseHeaderListBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                                boolean attachToParent) {
        // Inflated without attaching, then added by hand when asked, so the root is always the
        // inflated view and never the parent; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.jaltalor_fragment_base_header_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root element to be a FrameLayout.
        return new JaltalorFragmentBaseHeaderListBinding((FrameLayout) root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
