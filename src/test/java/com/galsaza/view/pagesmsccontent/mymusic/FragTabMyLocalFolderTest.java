/*
 * Exercises the My Playlists fragment as the music activity first shows it, backed by playlist
 * names in PlaylistManager and songs in PlaylistStore. start files the given names and songs in
 * both stores, launches the activity and returns the fragment shown in the content frame. Helpers
 * then read each rendered row as "name count", tap buttons on the page or on a row, and fill and
 * confirm the input dialog, idling the main looper after each step so posted UI work completes.
 * Tests cover listing, creating, renaming, deleting, opening a playlist, filing a pending song in
 * adding mode and rebuilding on a music refresh from another thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.galsaza.action.PlaylistManager;
import com.galsaza.action.PlaylistStore;
import com.galsaza.model.PendingSong;
import com.galsaza.model.source.SourceSelector;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The My Playlists page as the launcher shows it. */
@RunWith(RobolectricTestRunner.class)
public class FragTabMyLocalFolderTest {

    /**
     * Reassigned by each call to start.
     */
    MusicContentPagersActivity activity;
    PlaylistManager names;
    PlaylistStore songs;
    /**
     * The pending song filed by the adding-mode test and the refresh test.
     */
    PendingSong intro = new PendingSong("Intro", "file:///music/intro.mp3");

    /** Files each name (its songs after ':') in the store, then starts the launcher. */
    private FragTabMyLocalFolder start(String... playlists) {
        names = new PlaylistManager();
        songs = new PlaylistStore();
        for (String playlist : playlists) {
            String[] parts = playlist.split(":");
            names.add(parts[0]);
            for (int i = 1; i < parts.length; i++) songs.add(new PendingSong(parts[i], "file:///" + parts[i]), parts[0]);
        }
        // The launcher's first fragment is this page, so the cast in shown is expected to hold.
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        idle();
        return (FragTabMyLocalFolder) shown();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Fragment page) {
        return page.getView().findViewById(R.id.vlist);
    }

    /** "name count" of each row of the page's list. */
    private static List<String> rows(Fragment page) {
        ListView list = list(page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows are read even if the
            // list has not been laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.vname)).getText() + " " + ((TextView) row.findViewById(R.id.vcount)).getText());
        }
        return rows;
    }

    private static void tap(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    private static void tapRow(Fragment page, int row, int button) {
        // getChildAt counts only rows already laid out, so the index must be a visible row.
        list(page).getChildAt(row).findViewById(button).performClick();
        idle();
    }

    /** Types text into the open input dialog and confirms; returns the dialog. */
    private static Dialog confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
        return dialog;
    }

    private static boolean emptyShown(Fragment page) {
        // The id is spelled as it stands in the layout.
        return page.getView().findViewById(R.id.emtpy_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsPlaylistsWithCountsOrTheEmptyView() {
        FragTabMyLocalFolder page = start();
        assertTrue(emptyShown(page));
        assertEquals(0, rows(page).size());

        // A second start launches a new activity over the same stores, showing that the list
        // depends only on the stored names.
        page = start("Road:a:b", "Home");
        assertFalse(emptyShown(page));
        // "Road:a:b" gives a count of 2 and "Home" gives 0, in the order they were filed.
        assertEquals(Arrays.asList("Road 2", "Home 0"), rows(page));
    }

    @Test
    public void editThenCreateAPlaylist() {
        FragTabMyLocalFolder page = start("Road");
        tap(page, R.id.vmore);
        // A music refresh while in edit mode must not break the tap that follows.
        SourceSelector.getInstance().refresh();
        idle();
        tap(page, R.id.vback);
        confirm("");
        assertEquals("The name of the new list is empty.", ShadowToast.getTextOfLatestToast());
        Dialog dialog = confirm("Road");
        assertEquals("List name already exists.", ShadowToast.getTextOfLatestToast());
        // A duplicate or empty name keeps the dialog open so the user can retry.
        assertTrue(dialog.isShowing());

        confirm("Gym");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Road 0", "Gym 0"), rows(page));
        // A new PlaylistManager reads the same names, so the created list was saved.
        assertEquals(Arrays.asList("Road", "Gym"), new PlaylistManager().getNames());
    }

    @Test
    public void renameCarriesTheSongsAndDeleteClearsThem() {
        FragTabMyLocalFolder page = start("Road:a", "Home");
        tap(page, R.id.vmore);
        tapRow(page, 0, R.id.vrename);
        // The rename dialog closes on success.
        assertFalse(confirm("Trip").isShowing());
        assertEquals(Arrays.asList("Trip 1", "Home 0"), rows(page));
        // The songs move to the new name rather than staying under the old one.
        assertEquals(0, songs.getCount("Road"));

        tapRow(page, 0, R.id.vdelete);
        assertEquals(Arrays.asList("Home 0"), rows(page));
        assertEquals(Arrays.asList("Home"), names.getNames());
        // Deleting the playlist also clears its songs from the store.
        assertEquals(0, songs.getCount("Trip"));
    }

    @Test
    public void tappingAPlaylistOpensItsSongs() {
        FragTabMyLocalFolder page = start("Home", "Road:Intro:Outro");
        // Position 1 is "Road", the second name filed.
        list(page).performItemClick(null, 1, 1);
        idle();
        FragTabMusicFolderList songsPage = (FragTabMusicFolderList) shown();
        assertEquals("Road", ((TextView) songsPage.getView().findViewById(R.id.vtitle)).getText().toString());
        ListView list = list(songsPage);
        assertEquals(2, list.getAdapter().getCount());
        // Songs are listed in the order they were filed, so "Outro" is second.
        assertEquals("Outro", list.getAdapter().getItem(1));
        assertFalse(emptyShown(songsPage));
    }

    @Test
    public void addingModeFilesThePendingSongOnceAndReturns() {
        FragTabMyLocalFolder page = start("Home", "Road");
        // The first pass files the song into "Road"; the second pass meets the same song and
        // reports a duplicate.
        for (String toast : new String[] {"Added successfully", "This song already exists."}) {
            FragTabMyLocalFolder adding = new FragTabMyLocalFolder();
            adding.setAddingSongs(true);
            adding.setPendingSong(intro);
            // Pushed onto the back stack, so after filing, the page returns to the original
            // playlist page.
            ContentNavigator.showFragment(activity, R.id.vfrag, adding, true);
            idle();
            list(adding).performItemClick(null, 1, 1);
            idle();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertSame(page, shown());
        }
        // Only one copy was filed, so "Road" counts 1.
        assertEquals(Arrays.asList("Home 0", "Road 1"), rows(page));
    }

    @Test
    public void aMusicEventFromAnyThreadRebuildsTheList() throws Exception {
        FragTabMyLocalFolder page = start();
        names.add("Road");
        songs.add(intro, "Road");
        // The refresh runs on a plain thread; the rows update only after idle, so the page must
        // post the rebuild to the main looper.
        Thread worker = new Thread(() -> SourceSelector.getInstance().refresh());
        worker.start();
        worker.join();
        idle();
        assertEquals(Arrays.asList("Road 1"), rows(page));
        assertFalse(emptyShown(page));
    }
}
