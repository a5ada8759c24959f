package com.jaltalor.platform.ui.album.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.R;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.data.download.DownloadStore;
import com.jaltalor.platform.player.audio.TrackUrlResolver;
import com.jaltalor.platform.player.audio.core.PlayerEngine;
import com.jaltalor.platform.player.audio.core.local.LocalPlayer;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.ui.activity.PlatformContainerActivity;
import com.jaltalor.platform.ui.view.RichTextView;
import com.jaltalor.platform.utils.Navigator;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.content.ContentServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailFragmentTest {

    /**
     * Created fresh for each test and closed afterwards; one test also closes it mid-test so that
     * later track requests fail.
     */
    private ContentServiceStandIn service;
    /**
     * Every `ShadowMediaPlayer` created during a test is added by the create listener, in creation
     * order, so the last entry belongs to the player started most recently.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void start() throws Exception {
        service = new ContentServiceStandIn();
        ContentClient.setBaseUrl(service.getBaseUrl());
        // Each media source reports a duration of 60000 ms and no preparation delay; the seek to
        // 59000 in the player test relies on this, since it leaves one second before the track
        // ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stop() {
        service.close();
    }

    /**
     * Polls up to 300 times, sleeping 20 ms and then moving the main looper forward by 20 ms, so
     * it gives up after about 6 seconds. It returns silently on timeout, so the assertion that
     * follows is what reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void settle() throws Exception {
        // Waits a fixed 400 ms whatever happens, so pending loads can land; tests use it before
        // asserting that something has not changed, such as the row count after the last page.
        long until = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private static Activity next(Activity from) {
        // Takes the intent the given activity started and builds the container activity from it;
        // the navigator opens both the album page and the player this way.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformContainerActivity.class, intent).setup().get();
    }

    /** The album page of id, once its tracks or its error show. */
    private Activity album(String id) throws Exception {
        // A plain activity hosts the navigator call; the album page itself is the activity that
        // call starts.
        Activity host = Robolectric.setupActivity(Activity.class);
        Navigator.from(host).startFragment(AlbumDetailFragment.newInstance(id, null, "标题"));
        Activity page = next(host);
        // Returns when either tracks are bound or the error view shows, so the same helper serves
        // both known and unknown ids.
        waitFor(() -> rows(page) > 0 || page.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        return page;
    }

    private static HeaderRecyclerView list(Activity page) {
        return page.findViewById(R.id.recycler_view);
    }

    private static int rows(Activity page) {
        // The concatenated adapter holds the header first and the tracks second; with fewer than
        // two parts no tracks are attached yet, so the count is 0.
        List<? extends RecyclerView.Adapter<?>> parts = ((ConcatAdapter) list(page).getAdapter()).getAdapters();
        return parts.size() < 2 ? 0 : parts.get(1).getItemCount();
    }

    private static View row(Activity page, int position) throws Exception {
        HeaderRecyclerView list = list(page);
        // Positions are counted past the header's items: with a one-item header, track 19 is
        // adapter position 20. Scrolling there makes the list bind that row, which is also what
        // starts the next page load in the paging test.
        int at = ((ConcatAdapter) list.getAdapter()).getAdapters().get(0).getItemCount() + position;
        list.scrollToPosition(at);
        waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        // Searches the whole window, so it returns the first view with that id, which for a row id
        // is the top bound row.
        return text(page.getWindow().getDecorView(), id);
    }

    private static String track(Activity page, int position) throws Exception {
        View row = row(page, position);
        return text(row, R.id.tv_track_index) + " " + text(row, R.id.tv_track_title);
    }

    @Test
    public void albumOpensByIdAndUnknownIdShowsTheError() throws Exception {
        // Album 1001 fills the header with title, announcer, play count and intro.
        Activity page = album("1001");
        assertEquals("晚安故事集 林老师 播放量 123.5万 每晚一个温柔的小故事，陪孩子安心入睡。",
                text(page, R.id.tv_album_title) + " " + text(page, R.id.tv_announcer) + " "
                        + text(page, R.id.tv_play_count) + " " + text(page, R.id.tv_album_intro));
        // An unknown id shows the error view, while the title bar keeps the title passed to
        // `newInstance`.
        Activity missing = album("9999");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.error_view).getVisibility());
        assertEquals("标题", text(missing, R.id.jaltalor_title_text));
    }

    @Test
    public void trackListPagesInAtItsEndAndStopsAtTheLastPage() throws Exception {
        Activity page = album("1001");
        settle();
        // The first page holds 20 tracks; binding the last of them loads the next page, bringing
        // the total to 25.
        assertEquals(20, rows(page));
        row(page, 19);
        waitFor(() -> rows(page) == 25);
        assertEquals("25 第25集 晚安，小镇", track(page, 24));
        // The second settle shows that no third request adds rows, and the list's `noMore` flag
        // marks the end.
        settle();
        assertEquals(25, rows(page));
        assertTrue(list(page).noMore);
    }

    @Test
    public void sortToggleReversesTheListAndItsNumbering() throws Exception {
        Activity page = album("1001");
        page.findViewById(R.id.tv_list_sort).performClick();
        // After the toggle the top bound row is track 25, and the numbering follows the reversed
        // order instead of restarting at 1.
        waitFor(() -> text(page, R.id.tv_track_index).equals("25"));
        assertEquals("25 第25集 晚安，小镇|24 第24集 外婆的纽扣", track(page, 0) + "|" + track(page, 1));
        page.findViewById(R.id.tv_list_sort).performClick();
        waitFor(() -> text(page, R.id.tv_track_index).equals("1"));
        assertEquals("1 第1集 小熊找月亮", track(page, 0));
    }

    @Test
    public void introTabShowsTheRichIntroInPlaceOfTheList() throws Exception {
        Activity page = album("1002");
        // On the intro tab the list shows a single rich-text row and the sort control is removed
        // from the view tree, not just hidden.
        page.findViewById(R.id.tab_album_detail).performClick();
        settle();
        assertEquals(1, rows(page));
        assertTrue(((RichTextView) row(page, 0)).getText().toString().contains("逐句讲解字词、意境与背景"));
        assertNull(page.findViewById(R.id.tv_list_sort));
        page.findViewById(R.id.tab_track_list).performClick();
        settle();
        assertEquals("1 第1讲 静夜思", track(page, 0));
        // Album 1002 has 6 tracks, so switching back shows all of them on one page.
        assertEquals(6, rows(page));
    }

    @Test
    public void tappingAPlayableTrackPlaysItAndOpensThePlayer() throws Exception {
        Activity page = album("1002");
        // Sorted in reverse, row 0 is track 6 and row 4 is track 2 of album 1002.
        page.findViewById(R.id.tv_list_sort).performClick();
        waitFor(() -> text(page, R.id.tv_track_index).equals("6"));
        // Track 6 is not playable: tapping it shows the purchase toast and starts no activity.
        row(page, 0).performClick();
        assertEquals("购买该专辑后方可畅听哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        row(page, 4).performClick();
        Activity player = next(page);
        waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying());
        assertEquals(DataSource.toDataSource(service.getBaseUrl() + "audio/100202.mp3"),
                players.get(players.size() - 1).getDataSource());
        assertEquals("第2讲 春晓 古诗词精讲", text(player, R.id.tv_player_title) + " " + text(player, R.id.tv_player_album));
    }

    @Test
    public void introTextOpensTheFullIntroPage() throws Exception {
        Activity page = album("1001");
        page.findViewById(R.id.tv_album_intro).performClick();
        Activity intro = next(page);
        assertEquals("晚安故事集 主播：林老师 每晚一个温柔的小故事，陪孩子安心入睡。",
                text(intro, R.id.jaltalor_title_text) + " " + text(intro, R.id.tv_announcer) + " "
                        + text(intro, R.id.tv_album_intro));
    }

    @Test
    public void localPlayerControlsAndPlaybackModes() throws Exception {
        Activity page = album("1001");
        row(page, 0).performClick();
        Activity player = next(page);
        PlayerEngine engine = LocalPlayer.getInstance(page).getEngine();
        waitFor(engine::isPlaying);
        player.findViewById(R.id.btn_player_next).performClick();
        waitFor(engine::isPlaying);
        assertEquals("第2集 会飞的种子", text(player, R.id.tv_player_title));
        player.findViewById(R.id.btn_player_prev).performClick();
        waitFor(engine::isPlaying);
        // Going back to track 1 leaves the play button offering pause while it plays.
        assertEquals("第1集 小熊找月亮 暂停", text(player, R.id.tv_player_title) + " " + text(player, R.id.btn_player_play));
        player.findViewById(R.id.btn_player_play).performClick();
        assertFalse(engine.isPlaying());
        assertEquals("播放", text(player, R.id.btn_player_play));
        player.findViewById(R.id.btn_player_play).performClick();
        // The play button was tapped twice, pausing and resuming. Seeking to 59000 of the 60000 ms
        // track and then letting 2 seconds pass ends track 1, and the default mode moves on to
        // track 2.
        engine.seekTo(59000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(59000, engine.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(engine::isPlaying);
        assertEquals("第2集 会飞的种子", engine.getSelectedTrack().getTitle());
        engine.setPlaybackMode(PlaybackMode.SINGLE_REPEAT);
        // In single repeat the same track restarts instead: its position is back under 2000 ms and
        // the title is unchanged.
        engine.seekTo(59000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(engine.isPlaying());
        assertTrue(engine.getCurrentPosition() < 2000);
        assertEquals("第2集 会飞的种子", engine.getSelectedTrack().getTitle());
    }

    @Test
    public void localPlayerPlaysTheDownloadAndRunsWithoutResolverOrPlaylist() throws Exception {
        Activity page = album("1001");
        // An empty file at the download store's path for track 100102 of album 1001 makes the
        // engine play that file, not the URL.
        File file = new File(DownloadStore.getInstance(page).getFilePath(1001, "100102"));
        file.getParentFile().mkdirs();
        file.createNewFile();
        row(page, 1).performClick();
        row(page, 1).performClick();
        PlayerEngine engine = LocalPlayer.getInstance(page).getEngine();
        waitFor(engine::isPlaying);
        assertTrue(engine.isPlaying());
        assertEquals(DataSource.toDataSource(file.getPath()), players.get(players.size() - 1).getDataSource());
        // With no URL resolver the engine still plays the next track.
        engine.setUrlResolver(null);
        engine.next();
        waitFor(engine::isPlaying);
        assertTrue(engine.isPlaying());
        engine.setUrlResolver(new TrackUrlResolver());
        engine.setPlaylist(new ArrayList<>());
        engine.setPlaybackMode(PlaybackMode.NORMAL);
        assertEquals(PlaybackMode.NORMAL, engine.getPlaybackMode());
    }

    @Test
    public void localPlayerStopsWhenATrackCannotStartAndSkipsWhileResolving() throws Exception {
        Activity page = album("1001");
        row(page, 0).performClick();
        // The emulate behaviour makes this player act like a real one when called in the wrong
        // state, not throw.
        players.get(players.size() - 1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        PlayerEngine engine = LocalPlayer.getInstance(page).getEngine();
        engine.next();
        waitFor(engine::isPlaying);
        assertEquals("第2集 会飞的种子", engine.getSelectedTrack().getTitle());
        BooleanSupplier ended = () -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.END;
        // Setting the data source for track 100103's URL now throws an IOException, so starting it
        // fails and the newest player ends up in the END state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(service.getBaseUrl() + "audio/100103.mp3"), new IOException());
        engine.next();
        waitFor(ended);
        assertTrue(ended.getAsBoolean());
        // With the service closed the next track cannot be fetched either, and again the newest
        // player ends.
        service.close();
        engine.next();
        waitFor(ended);
        assertTrue(ended.getAsBoolean());
    }
}
