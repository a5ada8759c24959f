/*
 * Drives the Qobuz favourites page inside the music activity against a QobuzStandIn HTTP server
 * whose URL replaces the client's base URL. Each test opens the page in the content frame, then
 * reads the names listed by whichever tab fragment sits in the favourites container, waiting until
 * that tab's ListView has an adapter. Radio buttons switch between albums, tracks and artists.
 * tickGenres opens the genre screen from the page and toggles rows there. The host activity is
 * paused around that screen and resumed afterwards, so the page shows the new genre filter when it
 * comes back.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.galsaza.action.qobuz.QobuzClient;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.qobuz.QobuzStandIn;

@RunWith(RobolectricTestRunner.class)
public class QobuzFavoritesTest {
    /**
     * The full favourite album list, as shown when no genre filter applies.
     */
    private static final List<String> ALBUMS = asList("Blue Train Sessions", "Night Drive", "Four Seasons Revisited", "Harbour Lights", "Pulse Lines");

    private QobuzStandIn standIn;
    private ActivityController<MusicContentPagersActivity> host;
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh page.
     */
    private FragQobuzFavorites page = new FragQobuzFavorites();

    @Before
    public void openPage() throws Exception {
        standIn = new QobuzStandIn();
        // Static, so every request made by the page goes to this test's server.
        QobuzClient.baseUrl = standIn.getUrl();
        host = Robolectric.buildActivity(MusicContentPagersActivity.class).setup();
        ContentNavigator.replaceFragment(host.get(), R.id.vfrag, page, true);
    }

    @After
    public void close() {
        standIn.close();
    }

    private View view(int id) {
        return host.get().findViewById(id);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times, idling the main looper and sleeping 10 ms so network answers
        // can arrive; about 10 s before the assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The names the shown tab lists, once it has loaded them. */
    private List<String> listed() throws InterruptedException {
        // Lets a pending tab switch run before looking for the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> adapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) names.add((String) adapter().getItem(i));
        return names;
    }

    private ListAdapter adapter() {
        Fragment tab = host.get().getSupportFragmentManager().findFragmentById(R.id.favorites_container);
        // The tab's root view is itself the ListView; null until the tab exists and has inflated,
        // which listed waits for.
        return tab == null || tab.getView() == null ? null : ((ListView) tab.getView()).getAdapter();
    }

    /** Opens the genre screen from the page, ticks the rows given, and comes back. */
    private void tickGenres(int... rows) throws InterruptedException {
        view(R.id.vmore).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        // The page asks the genre screen for genre type 1.
        assertEquals(1, intent.getIntExtra("QobuzGenresActivity genre type", 0));
        // Pausing the host and resuming it afterwards follows the real screen change, so the page
        // picks up the ticked genres on resume.
        host.pause();
        QobuzGenresActivity genres = Robolectric.buildActivity(QobuzGenresActivity.class, intent).setup().get();
        ListView list = genres.findViewById(R.id.vlist);
        await(() -> list.getAdapter() != null);
        // The genre screen lists four genres.
        assertEquals(4, list.getCount());
        // Each click toggles a row, so ticking 0 and 1 and then 2 and 3 leaves all four ticked,
        // and clicking all four again leaves none.
        for (int row : rows) list.performItemClick(null, row, row);
        genres.finish();
        host.resume();
    }

    @Test
    public void opensOnAlbumsListingTheFavouriteAlbums() throws Exception {
        assertEquals(ALBUMS, listed());
        assertEquals("FAVORITES", ((TextView) view(R.id.vtitle)).getText().toString());
        assertTrue(((RadioButton) view(R.id.radio_one)).isChecked());
        assertEquals(View.INVISIBLE, view(R.id.vgenre_count).getVisibility());
    }

    @Test
    public void tabsShowTracksAndArtists() throws Exception {
        listed();
        view(R.id.radio_two).performClick();
        assertEquals(asList("Moment's Notice", "Open Road", "Largo in G", "Static Bloom"), listed());
        view(R.id.radio_three).performClick();
        assertEquals(asList("The Quartet Five", "Harbour Lights", "Camerata Nova"), listed());
        view(R.id.radio_one).performClick();
        assertEquals(ALBUMS, listed());
    }

    @Test
    public void tickedGenresCountOnTheBadgeAndLimitTheLists() throws Exception {
        listed();
        tickGenres(0, 1);
        TextView badge = (TextView) view(R.id.vgenre_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Genres 0 and 1 leave three of the five albums.
        assertEquals(asList("Blue Train Sessions", "Night Drive", "Harbour Lights"), listed());
        view(R.id.radio_three).performClick();
        assertEquals(asList("The Quartet Five", "Harbour Lights"), listed());

        tickGenres(2, 3);
        // With all four genres ticked the badge hides, just as when none are ticked.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        tickGenres(0, 1, 2, 3);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        view(R.id.radio_one).performClick();
        // With no genre ticked the album tab is unfiltered again.
        assertEquals(ALBUMS, listed());
    }

    @Test
    public void backLeavesThePage() throws Exception {
        listed();
        view(R.id.radio_two).performClick();
        view(R.id.vback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isAdded());
        // Back pops the page to the My Playlists fragment below it.
        assertTrue(host.get().getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragTabMyLocalFolder);

        ContentNavigator.replaceFragment(host.get(), R.id.vfrag, new FragQobuzFavorites(), true);
        assertEquals(ALBUMS, listed());
        // selectedTab is static and outlives the page; a new page opens on the first tab even
        // though the tracks tab was last shown.
        assertEquals(1, FragQobuzFavorites.selectedTab);
    }

    @Test
    public void aServiceThatCannotBeReachedIsToldAsAMessage() throws Exception {
        // Closing the server before the first load finishes makes the request fail.
        standIn.close();
        await(() -> "Could not load from Qobuz".equals(ShadowToast.getTextOfLatestToast()));
        // On failure no tab adapter is ever set, only the message is shown.
        assertNull(adapter());
    }
}
