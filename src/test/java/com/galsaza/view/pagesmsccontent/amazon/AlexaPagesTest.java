/*
 * Drives the Alexa pages (sign-in, signed-in, option and far-field) inside a real host activity
 * and checks which page or activity each button leads to. Pages are hosted either by the set-up
 * activity or by the music content activity, and page() looks them up in that host's container.
 * Every page gets its speaker through an AlexaDeviceHolder. Tests that talk to a speaker get a
 * listed device from listedSpeaker(); pure navigation tests use an unlisted item from device().
 * Frames are paused, so idle() and await() move the main Looper's clock in fixed steps. stop()
 * resets the statics a test may change.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.NAXA.R;
import com.galsaza.action.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceService;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import config.AppConfig;
import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlexaPagesTest {
    /**
     * Package of the Alexa app; used both in the expected store link and as the package of the
     * launcher activity registered later.
     */
    private static final String ALEXA_APP = "com.amazon.dee.app";
    private final WAApplication app = WAApplication.instance;
    private SpeakerStandIn speaker;
    private FragmentActivity host;

    /** The pages' animations loop without end: frames run only as the tests' clock moves on. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        // speaker stays null in tests that never call listedSpeaker(), so only a started one is
        // closed.
        if (speaker != null) speaker.close();
        DeviceConnection.commandPort = 80;
        // One test turns this flag on; resetting it keeps the other tests on the default.
        AppConfig.mqttSupported = false;
    }

    /** Starts a speaker of project on the phone's Wi-Fi gateway; returns it once the app lists it. */
    private DeviceItem listedSpeaker(String project) throws Exception {
        speaker = new SpeakerStandIn(project, "0");
        DeviceConnection.commandPort = speaker.getPort();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Polls DeviceService's list until the gateway-driven discovery has found the speaker.
        await(() -> !DeviceService.getInstance().getDeviceList().isEmpty());
        return DeviceService.getInstance().getDeviceList().get(0);
    }

    /**
     * Builds an item that is never listed and has no speaker behind it, so only pages that do not
     * contact the speaker can use it; it writes into devStatus directly, so it relies on the
     * constructor having created it.
     */
    private static DeviceItem device(String project) {
        DeviceItem device = new DeviceItem();
        device.friendlyName = "Living Room";
        device.ip = "127.0.0.1";
        device.devStatus.project = project;
        device.devStatus.mqtt_support = "1";
        return device;
    }

    private static AlexaDeviceHolder holder(DeviceItem device) {
        AlexaDeviceHolder holder = new AlexaDeviceHolder();
        holder.deviceItem = device;
        // Uses the same container id that page() reads for the music host.
        holder.containerId = R.id.vfrag;
        return holder;
    }

    /** Shows page in a new set-up activity (setup) or over the music content. */
    private void show(Fragment page, boolean setup) {
        // Each call creates a fresh host activity and replaces host, so later page(), view() and
        // started() calls refer to this activity only.
        if (setup) {
            host = Robolectric.setupActivity(LinkDeviceAddActivity.class);
            ((LinkDeviceAddActivity) host).showFragment(page, false);
        } else {
            host = Robolectric.setupActivity(MusicContentPagersActivity.class);
            ContentNavigator.open(host, R.id.vfrag, page, false);
        }
        idle();
    }

    private Fragment page() {
        // The set-up activity holds its pages in android.R.id.content, the music activity in
        // R.id.vfrag, so the lookup must match the branch show() took.
        return host.getSupportFragmentManager().findFragmentById(host instanceof LinkDeviceAddActivity ? android.R.id.content : R.id.vfrag);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Moves the clock 50 ms so the fragment change a click triggers is committed before the
        // next lookup.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Removes and returns the oldest intent the host started, or null, so each started intent
        // can be read only once.
        return shadowOf(host).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 100 ms Looper time plus a 20 ms real sleep, about 40 s of app time;
        // the final assertion fails if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs the listed speaker of project in from the login page; returns the page shown then. */
    private Fragment signIn(String project, boolean setup) throws Exception {
        FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
        login.setHolder(holder(listedSpeaker(project)));
        login.setFromSetup(setup);
        show(login, setup);
        // vbtn1 starts the sign-in; the helper then waits until a different page replaces the
        // login page and checks the speaker really is signed in.
        click(R.id.vbtn1);
        await(() -> page() != login);
        assertTrue(speaker.isAlexaSignedIn());
        assertEquals("Living Room", text(host, R.id.device_name));
        return page();
    }

    @Test
    public void signingInANearFieldSpeakerInTheSetUpShowsTheSignedInPage() throws Exception {
        // A near-field project signed in during set-up must land on the plain signed-in page.
        assertTrue(signIn("NEAR1000", true) instanceof FragAmazonAlexaLoginSuccess);
    }

    @Test
    public void signingInAFarFieldSpeakerOverTheMusicShowsTheFarFieldPage() throws Exception {
        // A far-field project signed in over the music content must land on the far-field
        // signed-in page.
        assertTrue(signIn("FAR5003", false) instanceof FragAmazonAlexaLoginSuccess_FarField);
    }

    @Test
    public void signedInNextOpensTheOptionPageInTheSetUpOrOverTheMusic() {
        FragAmazonAlexaLoginSuccess near = new FragAmazonAlexaLoginSuccess();
        // Unlisted items are enough here, because these Next buttons only navigate and never
        // contact a speaker.
        near.setSetupInfo(holder(device("NEAR1000")));
        near.setFromSetup(true);
        show(near, true);
        click(R.id.vbtn1);
        assertTrue(page() instanceof AlexaOptionFragment);
        assertEquals("Living Room", text(host, R.id.device_name));

        FragAmazonAlexaLoginSuccess_FarField far = new FragAmazonAlexaLoginSuccess_FarField();
        far.setSetupInfo(holder(device("FAR5001")));
        show(far, false);
        click(R.id.vbtn1);
        assertTrue(page() instanceof FragAmazonAlexaOption_FraField);
        assertEquals("Living Room", text(host, R.id.device_name));
    }

    @Test
    public void optionNextInTheSetUpShowsTheWifiSwitchPageWhoseDoneEndsTheSetUp() {
        FragAmazonAlexaOption_FraField option = new FragAmazonAlexaOption_FraField();
        option.setDevice(holder(device("FAR5001")));
        // With finishOnDone set, the Wi-Fi switch page's easylink_next must finish the whole
        // set-up activity.
        option.setFinishOnDone(true);
        show(option, true);
        click(R.id.vbtn1);
        assertTrue(page() instanceof FragDirectSwitchNetwork_Android_O);
        click(R.id.btn_dev_wifi_setting);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        click(R.id.easylink_next);
        assertTrue(host.isFinishing());
    }

    @Test
    public void signedInOptionNextAsksForTheIotAccountOnlyWhileNoTokenIsStored() {
        // The app is marked logged in and MQTT support is turned on for this test; the loop runs
        // the same option page twice.
        app.isLoggedIn = true;
        AppConfig.mqttSupported = true;
        for (int i = 0; i < 2; i++) {
            AlexaOptionFragment option = new AlexaOptionFragment();
            option.setDeviceInfo(holder(device("NEAR1000")));
            option.setEasyLinkFlow(true);
            show(option, true);
            click(R.id.vbtn2);
            assertTrue(host.isFinishing());
            // Round 0 expects AccountLoginActivity and presses its vbtn1; round 1 then expects no
            // activity to be started at all.
            Intent iot = started();
            if (i == 1) {
                assertNull(iot);
            } else {
                assertEquals(AccountLoginActivity.class.getName(), iot.getComponent().getClassName());
                Robolectric.buildActivity(AccountLoginActivity.class, iot).setup().get().findViewById(R.id.vbtn1).performClick();
            }
        }
    }

    @Test
    public void optionNextOverTheMusicGoesBackToTheMusicContent() {
        AlexaFarFieldFragment older = new AlexaFarFieldFragment();
        older.setDeviceInfo(holder(device("FAR5001")));
        FragAmazonAlexaOption_FraField newer = new FragAmazonAlexaOption_FraField();
        newer.setDevice(holder(device("FAR5001")));
        // Runs the older and the newer far-field option class through the same checks: the menu is
        // disabled while the option page shows and enabled again once Next returns to
        // FragTabMyLocalFolder.
        for (Fragment option : new Fragment[] {older, newer}) {
            show(option, false);
            assertFalse(host.findViewById(R.id.vmenu).isEnabled());
            click(R.id.vbtn1);
            assertTrue(page() instanceof FragTabMyLocalFolder);
            assertTrue(host.findViewById(R.id.vmenu).isEnabled());
        }
    }

    @Test
    public void learnMoreOpensTheAlexaAppOrElseItsStorePage() {
        show(new AlexaOptionFragment(), false);
        TextView learnMore = (TextView) view(R.id.tv_learnMore);
        // The learn-more text carries a ClickableSpan; the test clicks the first one found.
        ClickableSpan link = ((Spanned) learnMore.getText()).getSpans(0, learnMore.length(), ClickableSpan.class)[0];
        link.onClick(learnMore);
        // With no launchable Alexa app, the link opens the store page whose id is the Alexa
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=" + ALEXA_APP, started().getDataString());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = ALEXA_APP;
        launcher.activityInfo.name = ALEXA_APP + ".Main";
        // Registers a launcher activity for the Alexa package so that the second click can resolve
        // it and start the app itself.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ALEXA_APP), launcher);
        link.onClick(learnMore);
        assertEquals(ALEXA_APP, started().getComponent().getPackageName());
    }

    @Test
    public void theSettingsIconOpensTheRightSpeakersSettingsWhichSignItOut() throws Exception {
        DeviceItem listed = listedSpeaker("NEAR1000");
        // Signs in with a null callback and then polls the speaker instead.
        AlexaApi.login(listed, "code", null);
        await(speaker::isAlexaSignedIn);
        FragAmazonAlexaLoginSuccess near = new FragAmazonAlexaLoginSuccess();
        near.setSetupInfo(holder(listed));
        show(near, false);
        click(R.id.alexa_setting);
        // Builds the settings activity from exactly the intent the icon started, so it gets the
        // same extras the page passed.
        Activity settings = Robolectric.buildActivity(AlexaSettingsActivity.class, started()).setup().get();
        String signedIn = app.getString(R.string.You_have_logged_into_Amazon_Alexa);
        // The settings page fetches the sign-in state in the background, so the test waits for the
        // text instead of reading it at once.
        await(() -> text(settings, R.id.vtxt1).equals(signedIn));
        assertEquals("Living Room", text(settings, R.id.device_name));
        // vbtn1 on the settings page signs the speaker out; both the shown text and the speaker's
        // own state must change.
        settings.findViewById(R.id.vbtn1).performClick();
        await(() -> text(settings, R.id.vtxt1).equals(app.getString(R.string.alexa_Not_signed_in)));
        assertFalse(speaker.isAlexaSignedIn());

        // A second, unlisted item named "Kitchen" checks that the settings show the page's own
        // speaker, not the one listed earlier.
        DeviceItem kitchen = device("NEAR1000");
        kitchen.friendlyName = "Kitchen";
        AlexaOptionFragment option = new AlexaOptionFragment();
        option.setDeviceInfo(holder(kitchen));
        show(option, false);
        click(R.id.alexa_setting);
        assertEquals("Kitchen", text(Robolectric.buildActivity(AlexaSettingsActivity.class, started()).setup().get(), R.id.device_name));
    }

    @Test
    public void theSettingsIconOfAnOptionPageWithoutASpeakerStillOpensTheSettings() {
        // Neither page has a holder set, yet the settings icon must still start
        // AlexaSettingsActivity.
        for (Fragment option : new Fragment[] {new AlexaOptionFragment(), new AlexaFarFieldFragment()}) {
            show(option, false);
            click(R.id.alexa_setting);
            assertEquals(AlexaSettingsActivity.class.getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void farFieldPagesShowTheGifOrTheAnimationOfTheSpeakersModel() {
        FragAmazonAlexaOption_FraField gifModel = new FragAmazonAlexaOption_FraField();
        // A FAR5002 item shows the gif view and hides vimg1.
        gifModel.setDevice(holder(device("FAR5002")));
        show(gifModel, false);
        assertEquals(View.VISIBLE, view(R.id.gif).getVisibility());
        assertEquals(View.GONE, view(R.id.vimg1).getVisibility());

        AlexaFarFieldFragment frameModel = new AlexaFarFieldFragment();
        // A FAR5003A item hides the gif, animates vimg2 and uses the far5003 drawable as vimg1's
        // background; colors are compared because the two drawables are separate instances.
        frameModel.setDeviceInfo(holder(device("FAR5003A")));
        show(frameModel, false);
        assertEquals(View.GONE, view(R.id.gif).getVisibility());
        assertNotNull(view(R.id.vimg2).getAnimation());
        assertEquals(((ColorDrawable) app.getDrawable(R.drawable.sourcemanage_alexa_far5003_001)).getColor(),
                ((ColorDrawable) view(R.id.vimg1).getBackground()).getColor());
    }
}
