/*
 * A fixed set of node and page kinds used by NodeInfo and INodeView; each constant prints exactly
 * as written, for example SongList.
 */
package com.zentalia.amazonmusic_library.utils;

/**
 * The kind of a row, and of a whole page, of the node tree.
 */
public enum NodeType {
    ListNode,
    SongSet,
    SongList,
    SongStation,
    Songs,
    see_more,
    library_tracks_search,
    catalog_tracks_search,
    stations_search,
    stations_seemore,
    tracks_see_more,
    LastNode
}
