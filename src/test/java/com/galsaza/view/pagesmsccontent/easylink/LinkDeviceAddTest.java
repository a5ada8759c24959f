/*
 * Walks the speaker set-up in LinkDeviceAddActivity step by step and checks each page's text, the
 * next page and the speaker's state. Wi-Fi is controlled through ShadowWifiManager: the SSID, the
 * DHCP gateway and the scan results. Every test starts on "Home" with no gateway, so no speaker is
 * found until a test joins the speaker's SSID with the LOCALHOST gateway. Commands go to a
 * SpeakerStandIn on DeviceConnection.commandPort. Some steps exist as two page classes, so loops
 * run the step's own page (null) and then the other class shown with show().
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.mode.ModeItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.view.dialog.PasswordDialog;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez.FragDirectSelectDevice;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragFabriqEasyLinkAddDev;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments.DirectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments.SpeakerModeFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments.WifiSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceMode;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceWiFiSetting;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddTest {
    private static final int LOCALHOST = 0x0100007f;
    private final WAApplication app = WAApplication.instance;
    /**
     * Tests read configured networks from the real manager, but set its state through the shadow
     * on the next line.
     */
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager wifi = shadowOf(wifiManager);
    private SpeakerStandIn speaker;
    private ActivityController<LinkDeviceAddActivity> host;

    @Before
    public void start() throws Exception {
        speaker = new SpeakerStandIn();
        DeviceConnection.commandPort = speaker.getPort();
        // selectedNetwork is static and would otherwise carry one test's choice into the next;
        // selectedItem is not reset here.
        LinkDeviceAddActivity.selectedNetwork = null;
        // Starts each test on "Home" with gateway 0, so discovery has no speaker address.
        join("Home", 0);
    }

    @After
    public void stop() {
        speaker.close();
        DeviceConnection.commandPort = 80;
    }

    /** Puts the phone on ssid with its Wi-Fi gateway at gateway (0: none). */
    private void join(String ssid, int gateway) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        wifi.setDhcpInfo(dhcp);
    }

    private static ScanResult scan(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // A capability string of only "[ESS]" describes an open network; WPA2 entries describe a
        // secured one.
        result.capabilities = capabilities;
        return result;
    }

    /** Starts the set-up, on step unless null. */
    private void open(LinkStep step) {
        // setup() runs the activity through create, start and resume; with no step given, the
        // activity shows its own first page.
        host = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup();
        if (step != null) {
            host.get().showStep(step);
        }
        idle();
    }

    private void show(Fragment page) {
        host.get().showFragment(page, false);
        idle();
    }

    private static void idle() {
        // Runs tasks already due on the main Looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment page() {
        return host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 500 ms Looper time plus 25 ms of real sleep, about 300 s of app
        // time, which leaves room for the app's scan and join timeouts.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void welcomeShowsHelpOrTheModelPage() {
        open(null);
        assertTrue(page() instanceof FragFabriqEasyLinkAddDev);
        assertEquals("Let's set up your RIFF speaker.", text(R.id.vtxt2));
        click(R.id.vbtn2);
        assertEquals(app.getString(R.string.adddevice_Help_text), text(R.id.vtxt1));
        // Back from the help text returns to the welcome page, whose vbtn1 opens the model page.
        host.get().onBackPressed();
        click(R.id.vbtn1);
        assertTrue(page() instanceof FragEasyLinkNewDeviceMode);
    }

    @Test
    public void bothModelPagesListTheModelsAndATapIsStoredAndMovesOn() {
        List<String> names = asList(app.getResources().getStringArray(R.array.naxa_speaker_name_array));
        open(LinkStep.LINK_DEVICES_ADD_STEP1);
        for (Fragment other : new Fragment[] {null, new SpeakerModeFragment()}) {
            if (other != null) show(other);
            // Goes to the help step and back before reading the list, so the list is checked as it
            // is rebuilt when the page returns.
            host.get().showStep(LinkStep.LINK_HELP, true);
            idle();
            host.get().onBackPressed();
            idle();
            ListView list = (ListView) view(R.id.vlist);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
            }
            assertEquals(names, shown);
            // Tapping row 1 must store that model as selectedItem and move on to the network page.
            list.getAdapter().getView(1, null, list).performClick();
            idle();
            assertEquals(names.get(1), LinkDeviceAddActivity.selectedItem.name);
            assertTrue(page() instanceof FragEasyLinkNetwork);
        }
    }

    @Test
    public void speakerHotspotsAreListedAndPickingOneJoinsItAndFindsTheSpeaker() throws Exception {
        wifi.setScanResults(asList(scan("Speaker_5C6D", "[ESS]"), scan(SpeakerStandIn.SSID, "[WPA2-PSK-CCMP][ESS]"),
                scan("Home", "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "[ESS]")));
        open(LinkStep.LINK_DEVICES_SEARCH);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(location);
        // Grants location and replays the permission result, since the search only scans after it;
        // grant results of 0 are PERMISSION_GRANTED.
        host.get().onRequestPermissionsResult(2, location, new int[] {0, 0});
        ListView list = (ListView) view(R.id.vlist);
        // getCount() includes the HeaderViewListAdapter's extra views, so 4 rows are counted while
        // the label reports 2 devices.
        await(() -> list.getCount() == 4);
        assertTrue(text(R.id.tv_label1).startsWith("We have found the following 2 devices"));

        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 1 of the wrapped adapter asks for a password, so the next line expects a
        // PasswordDialog.
        rows.getView(1, null, list).findViewById(R.id.btn_add).performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("pw");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
        // Joining the speaker's SSID with the gateway lets discovery find the speaker, which moves
        // the page on.
        join(SpeakerStandIn.SSID, LOCALHOST);
        await(() -> page() instanceof FragEasyLinkNetwork);
        // The configured network's preSharedKey holds the typed password wrapped in quotes, as
        // WifiConfiguration expects.
        assertEquals(SpeakerStandIn.ID + " \"pw\"", app.currentDevice.id + " " + wifiManager.getConfiguredNetworks().get(0).preSharedKey);
    }

    @Test
    public void leavingTheSearchBeforeItsScanLeavesNothingPending() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        open(LinkStep.LINK_DEVICES_SEARCH);
        // Leaves and destroys the activity before any scan result arrives; moving the clock 4 s
        // must then run nothing that throws.
        host.get().onBackPressed();
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void noSpeakerHotspotLeadsToTheNoDeviceStep() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        wifi.setScanResults(asList(scan("Home", "[WPA2-PSK-CCMP][ESS]")));
        open(LinkStep.LINK_DEVICES_SEARCH);
        // With only "Home" in the scan, the search ends on the Wi-Fi setting page.
        await(() -> page() instanceof FragEasyLinkNewDeviceWiFiSetting);
    }

    @Test
    public void bothWifiPagesWaitForTheSpeakerOnlyOnItsHotspot() throws Exception {
        open(LinkStep.LINK_DIRECT_NO_DEVICE);
        for (Fragment other : new Fragment[] {null, new WifiSettingFragment()}) {
            // Each round starts back on "Home" without a gateway, so the page has no speaker to
            // find.
            join("Home", 0);
            if (other != null) show(other);
            Fragment wifiPage = page();
            click(R.id.btn_dev_wifi_setting);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host.get()).getNextStartedActivity().getAction());
            // Resuming while still on "Home" must keep the same page with its settings button
            // shown.
            host.pause().resume();
            idle();
            assertTrue(page() == wifiPage && view(R.id.btn_dev_wifi_setting).getVisibility() == View.VISIBLE);

            join(SpeakerStandIn.SSID, LOCALHOST);
            // Two resumes on the speaker's SSID, then a check that only one thread class nested in
            // the page class is running, so resuming twice does not start a second waiter.
            host.pause().resume();
            host.pause().resume();
            Thread.sleep(300);
            assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == wifiPage.getClass()).count());
            await(() -> page() instanceof FragEasyLinkNetwork);
            assertEquals(SpeakerStandIn.ID, app.currentDevice.id);
        }
    }

    @Test
    public void bothWifiPagesShowTheChosenModelsStepEvenWithoutWifi() {
        // Mode 2 selects the portable speaker text, and removing the Wi-Fi service makes the pages
        // run with no WifiManager at all.
        LinkDeviceAddActivity.selectedItem = new ModeItem();
        LinkDeviceAddActivity.selectedItem.mode = 2;
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        open(LinkStep.LINK_DIRECT_NO_DEVICE);
        for (Fragment other : new Fragment[] {null, new WifiSettingFragment()}) {
            if (other != null) show(other);
            assertTrue(text(R.id.txt_dev_setting_wifi_1).endsWith("to connect your Portable Speaker."));
            click(R.id.btn_dev_wifi_setting);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(host.get()).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void theNetworkStepGivesTheSpeakerTheHomeNetworkAndGoesOnToTheAlexaSignIn() throws Exception {
        open(LinkStep.LINK_INPUT_PWD);
        // The SSID field starts filled with the phone's current network.
        assertEquals("Home", text(R.id.et_ssid));
        ((EditText) view(R.id.et_pwd)).setText("secret");
        click(R.id.btn_connect);
        assertTrue(page() instanceof FragDirectSelectDevice);

        app.currentDevice = new DeviceItem();
        app.currentDevice.ip = "127.0.0.1";
        host.get().showStep(LinkStep.LINK_SET_CONNECT_NETWORK);
        idle();
        click(R.id.btn_connect);
        await(() -> page() instanceof FragAmazonAlexaLogin);
        // The password typed on the first page reaches the speaker, so it is carried between the
        // two pages.
        assertEquals("Home/secret", speaker.getJoinedSsid() + "/" + speaker.getJoinedPassword());
    }

    @Test
    public void aFailedJoinShowsTheFailurePageWhoseTryAgainRestarts() throws Exception {
        // The speaker is closed first, so the join fails and the failure page appears.
        speaker.close();
        app.currentDevice = new DeviceItem();
        app.currentDevice.ip = "127.0.0.1";
        open(LinkStep.LINK_DIRECT_CHOOSE_NETWORK);
        click(R.id.btn_connect);
        await(() -> page() instanceof DirectFailedFragment);
        assertTrue(text(R.id.tvfailed).contains("network Home,"));
        click(R.id.help);
        assertTrue(page() instanceof FragEasyLinkHelp);

        host.get().showStep(LinkStep.LINK_FAILED);
        idle();
        click(R.id.vtxt_retry);
        // Try again finishes this activity and starts a new one whose intent carries EASY_RETRY;
        // relaunching with that intent must open the model page.
        Intent retry = shadowOf(host.get()).getNextStartedActivity();
        assertTrue(host.get().isFinishing() && retry.hasExtra("EASY_RETRY"));
        host = Robolectric.buildActivity(LinkDeviceAddActivity.class, retry).setup();
        idle();
        assertTrue(page() instanceof FragEasyLinkNewDeviceMode);
        host.get().showStep(LinkStep.LINK_FAILED);
        idle();
        // cancel_all on the failure step finishes the set-up.
        click(R.id.cancel_all);
        assertTrue(host.get().isFinishing());
    }
}
