/*
 * Callbacks a presenter drives while it loads a node. The loading and error views are toggled
 * around a request, showBuyDialog and showErrorport each take message text, and setNodeData
 * delivers the rows.
 */
package com.zentalia.amazonmusic_library.view;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/**
 * The host's page that lists one node. pageType may be null; nextPage is the pointer to pass back
 * as nextpage_path when isCanLoadMore is true.
 */
public interface INodeView {
    void showLoading();

    void hideLoading();

    void showErrorView();

    void hideErrorView();

    void showBuyDialog(String error);

    void showErrorport(String error);

    void setNodeData(List<NodeInfo> rows, NodeType pageType, boolean isCanLoadMore, String nextPage);
}
