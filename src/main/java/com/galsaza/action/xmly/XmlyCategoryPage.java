/*
 * Fragment with no content of its own: onCreateView returns what the base Fragment provides, and
 * its init steps are empty.
 */
package com.galsaza.action.xmly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class XmlyCategoryPage extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Same view, listeners, data order as XmlyAlbumDetail, with empty bodies.
        super.onActivityCreated(savedInstanceState);
        initView();
        bindSlots();
        initData();
    }

    private void initData() {
    }

    private void bindSlots() {
    }

    private void initView() {
    }
}
