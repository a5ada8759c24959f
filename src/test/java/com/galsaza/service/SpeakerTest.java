/*
 * Checks that the app finds a speaker run by SpeakerStandIn and that commands sent through the
 * app's device, play and Alexa layers change that speaker's state. Commands reach it because each
 * test points the static DeviceConnection.commandPort at the speaker's port before anything else
 * runs. Discovery starts when find() writes a DHCP gateway into the shadowed WifiManager, then
 * polls DeviceManager. run() and alexaStatus() turn callback APIs into return values by storing
 * the first callback result and polling with await(). While polling, await() drains the main
 * Looper, so results the app posts there get delivered.
 */
package com.galsaza.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galsaza.action.DeviceAction;
import com.galsaza.action.DeviceResetter;
import com.galsaza.action.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceModels;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.alexa.AlexaStatusResponse;
import com.galsaza.model.player.PlayerManager;
import com.galsaza.model.store.DeviceStore;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResultData;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.speaker.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    /**
     * Made new in start() for every test and closed in stop(), so no test sees another's names,
     * queue or sign-in state.
     */
    private SpeakerStandIn speaker;
    private final WAApplication app = WAApplication.instance;

    @Before
    public void start() throws Exception {
        // The project string decides the model checks; the first test asserts that isFar5002
        // accepts the listed device's project.
        speaker = new SpeakerStandIn("FAR5002", "1");
        // Must be set before find(), or the app's commands go to the default port and discovery
        // never lists the speaker.
        DeviceConnection.commandPort = speaker.getPort();
    }

    @After
    public void stop() {
        speaker.close();
        // Puts back the default port so later test classes do not send commands to a closed
        // speaker.
        DeviceConnection.commandPort = 80;
    }

    /** Puts the phone on the speaker's hotspot (gateway 127.0.0.1); waits for the app to list it. */
    private DeviceItem find() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Fails with "timed out" after ten seconds if nothing is listed.
        await(() -> !DeviceManager.getInstance().getDevices().isEmpty());
        return DeviceManager.getInstance().getDevices().get(0);
    }

    private static void await(BooleanSupplier done) {
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once without draining the Looper.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs everything posted to the main Looper, which is where the app delivers its
            // callbacks; the 20 ms sleep then gives background threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a command; returns what its callback got on the main thread. */
    private static Object run(Consumer<ResultCallback> command) {
        // A one-element array lets the anonymous callback write a result the method can return;
        // null means "no callback yet", so a success that delivers null would end in a timeout.
        Object[] out = new Object[1];
        command.accept(new com.galsaza.utils.http.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Stores a marker string instead of the result when the callback runs off the main
                // thread, so any assertion on the returned value's type or content then fails.
                out[0] = Looper.myLooper() == Looper.getMainLooper() ? result : "off main";
            }

            @Override
            public void onFailure(Exception e) {
                out[0] = Looper.myLooper() == Looper.getMainLooper() ? e : "off main";
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Returns the status string on success or the boxed error code on error, so callers compare
     * with "login", "not login" or -1.
     */
    private static Object alexaStatus(DeviceItem dev) {
        Object[] out = new Object[1];
        AlexaApi.getStatus(dev, "ALEXA", new AlexaApi.StatusListener() {
            public void onStatus(AlexaStatusResponse response) {
                out[0] = response.status;
            }

            public void onError(int errorCode, Exception e) {
                out[0] = errorCode;
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void findsTheSpeakerAtTheHotspotGatewayAndListsIt() {
        DeviceItem dev = find();
        // The fields are joined into one string so a mismatch shows every reported value at once.
        assertEquals(SpeakerStandIn.ID + " 127.0.0.1 Living Room " + SpeakerStandIn.SSID + " 4.2.8020 1",
                dev.id + " " + dev.ip + " " + dev.friendlyName + " " + dev.ssidName + " "
                        + dev.details.firmwareVersion + " " + dev.devStatus.mqtt_support);
        assertTrue(DeviceModels.DeviceModelChecker.isFar5002(dev.devStatus.project));
        // assertSame proves DeviceService and DeviceManager hand out the same DeviceItem object,
        // not two copies.
        assertSame(dev, DeviceService.getInstance().getDeviceList().get(0));
        assertTrue(((ResultData) run(cb -> DeviceAction.requestStatus(dev, cb))).body.contains(SpeakerStandIn.SSID));

        run(cb -> DeviceAction.rename(dev, "Kitchen", cb));
        // The store is saved before load() reads it back; the load shows the rename also changed
        // friendlyName on the in-memory item.
        DeviceStore.getInstance().save();
        assertEquals("Kitchen", speaker.getName());
        assertEquals("Kitchen", DeviceStore.getInstance().load().get(0).friendlyName);

        // Closing the speaker and then reconnecting must drop the device from the list; if it
        // stays listed, await times out.
        speaker.close();
        WAApplication.deviceService.reconnect(dev.id);
        await(() -> DeviceManager.getInstance().getDevices().isEmpty());
    }

    @Test
    public void aQueueSentThroughPlayServiceIsWhatTheSpeakerPlays() {
        DeviceItem dev = find();
        // No play service exists until a connection is chosen; the next two lines set it, and
        // getPlayService() is only called after that.
        assertNull(app.getPlayService());
        app.setCurrentConnection(DeviceServiceManager.getInstance().getConnection(dev.id));
        app.currentDevice = dev;
        // Plays two queue documents, one of tracks 1–2 and one of track 3, starting at index 0;
        // the speaker's queue is later expected to hold 3 entries and to be playing "Track 1".
        app.getPlayService().playQueue(list(1, 2), list(3), "Album", 0);

        // CopyOnWriteArrayList because the observer may be notified on a thread other than the one
        // polling the list.
        List<Object> told = new CopyOnWriteArrayList<>();
        Observer observer = (o, arg) -> told.add(((AlbumInfoMessage) arg).getType());
        AlbumInfoManager.getInstance().addObserver(observer);
        AlbumInfoManager.getInstance().refresh();
        await(() -> !told.isEmpty());
        // The manager is a singleton, so the observer is removed before it can record messages
        // from later tests.
        AlbumInfoManager.getInstance().deleteObserver(observer);
        AlbumInfo now = dev.devInfoExt.albumInfo;
        assertEquals("[TYPE_UPDATE_ALBUMINFO] Track 1/Artist/Album/3", told + " " + now.title + "/"
                + now.artist + "/" + now.album + "/" + speaker.getQueue().size());

        PlayerManager.getInstance().stop();
        // A negative getPlaying() means the speaker has stopped.
        await(() -> speaker.getPlaying() < 0);
    }

    /** A PlayList document as the app's play helpers write it. */
    private static String list(int... tracks) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?><PlayList><Tracks>");
        for (int i : tracks) {
            String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item><dc:title>Track " + i
                    + "</dc:title><upnp:artist>Artist</upnp:artist><upnp:album>Album</upnp:album></item></DIDL-Lite>";
            xml.append("<Track").append(i).append("><URL>http://x/").append(i).append("</URL><Metadata>")
                    .append(didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</Metadata></Track").append(i).append('>');
        }
        return xml.append("</Tracks></PlayList>").toString();
    }

    @Test
    public void alexaSignInAndFactoryResetChangeTheSpeaker() {
        DeviceItem dev = find();
        // Sign-in state is read back from the speaker after each call, so login and logout must
        // each flip it.
        assertEquals("not login", alexaStatus(dev));
        run(cb -> AlexaApi.login(dev, "code-1", cb));
        assertEquals("login", alexaStatus(dev));
        run(cb -> AlexaApi.logout(dev, cb));
        assertEquals("not login", alexaStatus(dev));

        run(cb -> AlexaApi.login(dev, "code-2", cb));
        run(cb -> DeviceAction.joinNetwork(dev, "Home", "secret", cb));
        assertEquals("Home", ((ResultData) run(cb -> DeviceAction.requestJoinedNetwork(dev, cb))).body);
        // After a successful reset the speaker has no name, no Alexa sign-in and no joined
        // network, and the app has also cleared the item's friendlyName; that gives "|false||".
        assertTrue(run(cb -> DeviceResetter.reset(dev, cb)) instanceof ResultData);
        assertEquals("|false||", speaker.getName() + "|" + speaker.isAlexaSignedIn() + "|"
                + speaker.getJoinedSsid() + "|" + dev.friendlyName);

        speaker.close();
        // With the speaker closed, reset fails with DeviceConnection.CommandException, and the
        // status call reports error code -1.
        assertTrue(run(cb -> DeviceResetter.reset(dev, cb)) instanceof DeviceConnection.CommandException);
        assertEquals(-1, alexaStatus(dev));
    }
}
