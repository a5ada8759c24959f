package com.zentalia.amazonmusic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrimeNodePresenterTest {
    private MusicHost host;
    private PrimeNodePresenter presenter;

    @Before
    public void setUp() throws Exception {
        host = new MusicHost();
        presenter = new PrimeNodePresenter(host.activity, host.recorder(INodeView.class));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @SuppressWarnings("unchecked")
    private List<NodeInfo> rows(Object[] call) {
        return (List<NodeInfo>) call[1];
    }

    private String titles(Object[] call) {
        // Joins rows as "type:title", comma separated, so one assertion checks both the order and
        // the node types.
        return rows(call).stream().map(r -> r.getNodeType() + ":" + r.getTitle()).collect(Collectors.joining(", "));
    }

    @Test
    public void browsesRootThenChildAndNextPage() {
        // Empty path and page select the root. Its call has `ListNode` as the type, the flag set,
        // and "p2/" as the next page.
        presenter.getNodeData("", "");
        Object[] root = host.await("setNodeData", 1);
        assertEquals("ListNode:Playlists, ListNode:Stations, ListNode:New this week", titles(root));
        NodeInfo playlists = rows(root).get(0);
        assertEquals(host.standIn.getUrl() + "/img/playlists.png", playlists.getImgUrl());
        assertEquals("2", playlists.getTotlePage());
        assertEquals(NodeType.ListNode, root[2]);
        assertEquals(true, root[3]);
        assertEquals("p2/", root[4]);

        presenter.getNodeData(playlists.getDescription(), "");
        Object[] child = host.await("setNodeData", 2);
        assertEquals("SongSet:Morning Drive, SongSet:Quiet Evenings", titles(child));
        assertEquals(false, child[3]);
        assertTrue(host.standIn.getRequests().contains("GET /catalog/playlists/?lang=en"));

        // An empty path with "p2/" fetches the next page. That page's call carries no node type,
        // and its flag is false.
        presenter.getNodeData("", "p2/");
        Object[] next = host.await("setNodeData", 3);
        assertEquals("SongList:Morning Light, SongList:Candlelight", titles(next));
        assertEquals("The Wayfarers", rows(next).get(0).getArtist());
        // The playable field holds the track path before a '#' and more after it; only the path is
        // checked.
        assertEquals("tracks/t1", rows(next).get(0).getPlayableself().split("#")[0]);
        assertNull(next[2]);
        assertEquals(false, next[3]);
    }

    @Test
    public void opensLocalChildWithoutRequest() {
        presenter.getNodeData("", "");
        // The third root row is marked local, so opening it is served without a request, as the
        // unchanged request count shows.
        NodeInfo local = rows(host.await("setNodeData", 1)).get(2);
        assertTrue(local.isLocalNode());
        int requests = host.standIn.getRequests().size();
        presenter.getNodeDataByLocal(local);
        Object[] page = host.await("setNodeData", 2);
        assertEquals("SongList:Paper Boats, SongList:Streetlight Waltz", titles(page));
        assertEquals(NodeType.SongList, page[2]);
        assertEquals(requests, host.standIn.getRequests().size());
    }

    @Test
    public void searchesAndRemembersKeywords() {
        presenter.getNodeDataBySearch("light");
        // Search rows mix track, see-more and station types.
        Object[] found = host.await("setNodeData", 1);
        assertEquals("catalog_tracks_search:Morning Light, catalog_tracks_search:Highway Lights, "
                + "catalog_tracks_search:Candlelight, tracks_see_more:All 4 songs, stations_search:Light Jazz Radio",
                titles(found));
        // Searching also sets the static `Constants.KEYWORDS`, which later paths need.
        assertEquals("?keywords=light", Constants.KEYWORDS);

        // The see-more row's description plus the remembered keywords gives the path to the full
        // result list: its first answer offers "p2/", and that page holds the fourth song.
        String more = rows(found).get(3).getDescription() + Constants.KEYWORDS;
        presenter.getNodeData(more, "");
        assertEquals("p2/", host.await("setNodeData", 2)[4]);
        presenter.getNodeData(more, "p2/");
        assertEquals("catalog_tracks_search:Streetlight Waltz", titles(host.await("setNodeData", 3)));
    }

    @Test
    public void refreshesExpiredTokenOrGoesToSignIn() throws Exception {
        AMTokenBean token = host.signIn("0123456789abcdef");
        host.await("gotoDeviceLogin", 1);
        // Once the access token is revoked, browsing fails and the view is told to show its error.
        host.standIn.revoke(token.getAccess_token());
        presenter.getNodeData("", "");
        host.await("showErrorView", 1);

        // Refreshing with the refresh token brings back the 3 root rows.
        presenter.refreshToken(true);
        assertEquals(3, rows(host.await("setNodeData", 1)).size());

        // When the refresh token is revoked too, refreshing starts a view intent for the sign-in
        // URL, whose redirect URI is the configured one.
        host.standIn.revoke(token.getRefresh_token());
        presenter.refreshToken(true);
        host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertTrue(login.getDataString().startsWith(ApiConfig.AMAZON_OA_URL + "?"));
        assertEquals(ApiConfig.REDIRECT_URL, login.getData().getQueryParameter("redirect_uri"));
    }
}
