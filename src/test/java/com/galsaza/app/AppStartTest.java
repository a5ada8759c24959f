/*
 * Starts the app's launcher activity under Robolectric and checks what it sets up: the application
 * singletons, fragment navigation in the content area, dialogs and toasts raised from other
 * threads, and the title-bar menu once a SpeakerStandIn answers on the command port. Work posted
 * to the main thread runs only when a test idles the main looper, which is why an idle or an await
 * follows each action.
 */
package com.galsaza.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.galsaza.action.xmly.XmlyPlayHelper;
import com.galsaza.action.xmly.XmlyTrackAndAudio;
import com.galsaza.service.DeviceConnection;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.google.gson.Gson;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyTrack;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Takes the launcher intent the package manager reports, asserts that it targets
     * MusicContentPagersActivity, and runs that activity through setup with the intent.
     */
    private MusicContentPagersActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MusicContentPagersActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MusicContentPagersActivity.class, launch).setup().get();
    }

    @Test
    public void launcherComesUpUnderTheApplication() {
        MusicContentPagersActivity activity = start();
        // Both static handles must be the Robolectric application itself.
        assertTrue(WAApplication.instance == RuntimeEnvironment.getApplication() && WAApplication.app == WAApplication.instance);
        assertTrue(activity.findViewById(R.id.vtitlebar).isShown());
        assertTrue(activity.findViewById(R.id.vfrag).isShown());
        // After setup, the tracker's current activity is this one.
        assertSame(activity, ActivityTracker.getInstance().getCurrentActivity());
    }

    @Test
    public void leavingPagesShowsTheContentAgain() {
        MusicContentPagersActivity activity = start();
        Fragment first = new Fragment();
        ContentNavigator.replaceFragment(activity, R.id.vfrag, first, false);
        ContentNavigator.showFragment(activity, R.id.vfrag, new Fragment(), true);
        shadowOf(Looper.getMainLooper()).idle();
        ContentNavigator.popBack(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // One popBack brings the first fragment back into vfrag; each idle runs the pending
        // fragment transactions before the check.
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(R.id.vfrag));

        activity.setTitleVisible(false);
        activity.setMenuEnabled(false);
        // Even with the title hidden and the menu disabled, onAlexaBack(true) brings back
        // FragTabMyLocalFolder, the title bar and the menu.
        activity.onAlexaBack(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragTabMyLocalFolder);
        assertTrue(activity.findViewById(R.id.vtitlebar).isShown());
        assertTrue(activity.findViewById(R.id.vmenu).isEnabled());
    }

    @Test
    public void loadingAndMessagesFromWorkerThreads() throws Exception {
        MusicContentPagersActivity activity = start();
        WAApplication app = WAApplication.instance;
        // The three calls come from a plain thread, and their effects appear only once the main
        // looper idles after join.
        Thread worker = new Thread(() -> {
            app.showLoading(activity, true, "Please wait");
            app.showProgress(null, true, "ignored");
            app.showToast(activity, true, "Saved");
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // showProgress with a null activity adds no later dialog, so the latest dialog is still
        // the loading one showing "Please wait".
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Please wait", ((TextView) loading.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        app.showProgressDialog(activity, false, null);
        activity.finish();
        app.showLoading(activity, true, "too late");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the activity is finishing, showLoading opens no new dialog; the latest is still the
        // old one, which showProgressDialog(..., false, ...) has hidden.
        assertFalse(loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 passes of idle plus a 20 ms sleep, about 8 s; the last assert fails if the
        // condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Menu openMenu(MusicContentPagersActivity activity) {
        activity.findViewById(R.id.vmenu).performClick();
        // Clicking vmenu opens a popup menu, which Robolectric records as the latest one.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void menuOpensTheSpeakersSettingsTheSetUpAndTheFavorites() throws Exception {
        // try-with-resources closes the speaker, and finally puts the static command port back to
        // 80 for later tests.
        try (SpeakerStandIn speaker = new SpeakerStandIn()) {
            DeviceConnection.commandPort = speaker.getPort();
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007f;
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
            MusicContentPagersActivity activity = start();
            // The menu reaches three items only once the speaker has been found, so each try opens
            // the menu again to read it fresh.
            await(() -> openMenu(activity).size() == 3);
            Menu menu = openMenu(activity);
            // Item 0 is the speaker's name, followed by Add speaker and Favorites.
            assertEquals("Living Room|Add speaker|Favorites", menu.getItem(0).getTitle() + "|" + menu.getItem(1).getTitle() + "|" + menu.getItem(2).getTitle());

            assertTrue(menu.performIdentifierAction(menu.getItem(0).getItemId(), 0));
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(FabriqDevSettingActivity.class.getName(), settings.getComponent().getClassName());
            // The settings screen, built from the started intent, shows the same speaker name.
            TextView name = Robolectric.buildActivity(FabriqDevSettingActivity.class, settings).setup().get().findViewById(R.id.tv_dev_name);
            assertEquals("Living Room", name.getText().toString());
            XmlyTrackAndAudio track = new XmlyTrackAndAudio();
            track.setXmlyTrack(new Gson().fromJson("{id: 7, trackTitle: 'Song'}", XmlyTrack.class));
            track.setPlayUrl("http://h/7.mp3");
            // Playing one track from index 0 puts it on the speaker's queue, where it is checked
            // by its title.
            XmlyPlayHelper.playXmly(new XmlyAlbum(), Collections.singletonList(track), 0);
            await(() -> !speaker.getQueue().isEmpty());
            assertEquals("Song", speaker.getQueue().get(0).title);

            menu = openMenu(activity);
            menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
            assertEquals(LinkDeviceAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Favorites replaces the content with FragQobuzFavorites, and back returns to
            // FragTabMyLocalFolder.
            menu.performIdentifierAction(menu.getItem(2).getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragQobuzFavorites);
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragTabMyLocalFolder);
        } finally {
            DeviceConnection.commandPort = 80;
        }
    }
}
