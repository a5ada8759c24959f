/*
 * Drives the speaker settings page against a SpeakerStandIn that the app finds on the network and
 * talks to over a socket. Before each test the command port is pointed at the speaker, the Wi-Fi
 * gateway is set so device discovery lists it, and it becomes the selected device. Tests then open
 * the page, wait for the Alexa button label to show that the speaker's state has loaded, click
 * controls and confirm dialogs. After each click they poll the speaker's own state until it
 * changes. The shared static port is put back to 80 afterwards so later tests connect normally.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.NAXA.R;
import com.galsaza.action.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.store.DeviceStore;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaOptionFragment;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FabriqDevSettingTest {
    /**
     * The application singleton; its Wi-Fi service and selectedDevice field are what the page
     * reads to find the speaker.
     */
    private final WAApplication app = WAApplication.instance;
    private SpeakerStandIn speaker;
    private DeviceItem device;

    /** Lists the speaker stand-in (at the Wi-Fi gateway) and selects it. */
    @Before
    public void start() throws Exception {
        // With the choreographer paused, frame callbacks run only as await advances the main
        // looper's clock.
        ShadowChoreographer.setPaused(true);
        speaker = new SpeakerStandIn();
        // Static and shared by every connection, so it must be restored in stop or later tests
        // would dial a closed port.
        DeviceConnection.commandPort = speaker.getPort();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Discovery runs in the background from the gateway address, so the list fills only after
        // some polling.
        await(() -> !DeviceService.getInstance().getDeviceList().isEmpty());
        device = DeviceService.getInstance().getDeviceList().get(0);
        app.selectedDevice = device;
    }

    @After
    public void stop() {
        speaker.close();
        // Undoes the static port change made in start.
        DeviceConnection.commandPort = 80;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times; each pass advances the main looper 100 ms of virtual time and
        // then sleeps 20 ms so background socket threads can answer, for up to 40 s virtual and
        // about 8 s real. The final assert fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the settings and waits for the speaker's Alexa state to show. */
    private Activity open(String logLabel) throws InterruptedException {
        Activity page = Robolectric.setupActivity(FabriqDevSettingActivity.class);
        // The button label is set only after the speaker reports its Alexa state, so waiting for
        // it means the page has finished loading.
        await(() -> text(page, R.id.btn_log).equals(logLabel));
        return page;
    }

    /** Clicks id on page and confirms the dialog it opens. */
    private static void confirm(Activity page, int id) {
        page.findViewById(id).performClick();
        // Takes the most recent dialog, so the click must have opened one; otherwise this line
        // fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void showsTheSpeakersNameFirmwareAndAlexaStateAndBackCloses() throws Exception {
        Activity page = open("LOG IN");
        assertEquals("Living Room", text(page, R.id.tv_dev_name));
        // The shown label may wrap the version in other text, so only containment is checked.
        assertTrue(text(page, R.id.tv_firmware_ver).contains("4.2.8020"));
        page.findViewById(R.id.veasy_link_prev).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void renameListsTheCurrentNameFirstAndRenamesTheSpeakerAndTheStoredDevice() throws Exception {
        Activity page = open("LOG IN");
        page.findViewById(R.id.iv_edit_dev_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_list);
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = (String) list.getItemAtPosition(i);
        assertEquals(Arrays.asList("Living Room", "Bedroom", "Kitchen", "Office"), Arrays.asList(names));
        // Position 2 in the list shown above is "Kitchen".
        list.performItemClick(null, 2, 2);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        await(() -> speaker.getName().equals("Kitchen"));
        assertEquals("Kitchen", text(page, R.id.tv_dev_name));
        // The rename is also written to the stored device list, not only sent to the speaker.
        assertEquals("Kitchen", DeviceStore.getInstance().load().get(0).friendlyName);
        // A fresh page reads the name back, proving it persisted beyond the open page.
        assertEquals("Kitchen", text(open("LOG IN"), R.id.tv_dev_name));
    }

    @Test
    public void signedInTheButtonConfirmsAndSignsOut() throws Exception {
        // Signs the speaker in directly, so the page opens in its signed-in state with the "Sign
        // out" label.
        AlexaApi.login(device, "code", null);
        await(speaker::isAlexaSignedIn);
        confirm(open("Sign out"), R.id.btn_log);
        // The confirm dialog shown for sign-out carries a "CANCEL" button label.
        assertEquals("CANCEL", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel)).getText().toString());
        await(() -> !speaker.isAlexaSignedIn());
    }

    @Test
    public void signedOutTheButtonStartsTheSignInOverTheMusicWhoseNextOpensTheOptionPage() throws Exception {
        FragmentActivity music = Robolectric.setupActivity(MusicContentPagersActivity.class);
        Activity page = open("LOG IN");
        page.findViewById(R.id.btn_log).performClick();
        // In the signed-out state the button closes this page and hands the sign-in to the music
        // activity opened first.
        assertTrue(page.isFinishing());
        await(() -> music.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragAmazonAlexaLogin);
        music.findViewById(R.id.vbtn1).performClick();
        await(() -> !(music.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragAmazonAlexaLogin));
        // Pressing vbtn1 on the login fragment signs the speaker in, after which the fragment is
        // replaced.
        assertTrue(speaker.isAlexaSignedIn());
        music.getSupportFragmentManager().findFragmentById(R.id.vfrag).getView().findViewById(R.id.vbtn1).performClick();
        await(() -> music.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof AlexaOptionFragment);
    }

    @Test
    public void factoryResetResetsTheSpeakerTriesToReconnectAndCloses() throws Exception {
        AlexaApi.login(device, "code", null);
        await(speaker::isAlexaSignedIn);
        Activity page = open("Sign out");
        confirm(page, R.id.btn_factory_reset);
        // A factory reset both signs Alexa out and clears the speaker's name.
        await(() -> !speaker.isAlexaSignedIn() && speaker.getName().isEmpty());
        // The speaker is gone while it restarts: the reconnection takes it off the list.
        DeviceConnection.commandPort = 1;
        // The page closes only once reconnection has given up.
        await(page::isFinishing);
        // A failed reconnection removes the device from the service list.
        assertNull(DeviceService.getInstance().find(device.id));
    }

    @Test
    public void leavingThePageWhileItReconnectsNeitherCrashesNorKeepsTheTimerRunning() throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads would not fail the test, so they are captured
        // here and asserted at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            ActivityController<FabriqDevSettingActivity> page = Robolectric.buildActivity(FabriqDevSettingActivity.class).setup();
            await(() -> text(page.get(), R.id.btn_log).equals("LOG IN"));
            // Snapshot of live threads, so a timer thread started by the reset can be told apart
            // from ones already running.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            // java.util.Timer names its threads "Timer-N", so a new thread with that prefix means
            // a timer is still scheduled.
            BooleanSupplier polling = () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t));
            confirm(page.get(), R.id.btn_factory_reset);
            await(polling);
            // Destroys the page while reconnection is still polling.
            page.pause().stop().destroy();
            // The timer thread must end once the page is gone; a crash in it would be caught by
            // the handler above.
            await(() -> !polling.getAsBoolean());
            assertNull(crash[0]);
        } finally {
            // Restores the process-wide handler even if an assertion above failed.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
