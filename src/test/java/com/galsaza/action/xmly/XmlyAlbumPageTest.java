/*
 * Drives the album pages of MusicContentPagersActivity under Robolectric against
 * ContentServiceStandIn and SpeakerStandIn. Each test points the content client and the app's
 * command port at them and waits for the speaker to appear. It then opens an album through
 * XmlyPage and checks the views, the started activities and the state the service or speaker ends
 * up in. Work finishes off the main thread, so each check that depends on it goes through await.
 */
package com.galsaza.action.xmly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.jaltalor.platform.JaltalorPlatform;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.sdk.XmlyPage;
import com.jaltalor.platform.sdk.activity.ConfirmPayAlbumActivity;
import com.jaltalor.platform.sdk.activity.LoginActivity;
import com.jaltalor.platform.sdk.user.SubscribedAlbum;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.content.ContentServiceStandIn;
import stubs.speaker.SpeakerStandIn;

/** The album pages against the content-service and speaker stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class XmlyAlbumPageTest {
    private ContentServiceStandIn service;
    private SpeakerStandIn speaker;
    private MusicContentPagersActivity act;

    /** The app plays on the speaker stand-in at the Wi-Fi gateway. */
    @Before
    public void start() throws Exception {
        service = new ContentServiceStandIn();
        ContentClient.setBaseUrl(service.getBaseUrl());
        speaker = new SpeakerStandIn();
        // commandPort is static, so stop puts 80 back for later tests.
        DeviceConnection.commandPort = speaker.getPort();
        WAApplication app = WAApplication.instance;
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // Waits until the app has filled its device list; the first entry becomes the current
        // device, and its connection becomes the current connection.
        await(() -> !WAApplication.deviceService.getDeviceList().isEmpty());
        app.currentDevice = WAApplication.deviceService.getDeviceList().get(0);
        app.setCurrentConnection(DeviceServiceManager.getInstance().getConnection(app.currentDevice.id));
        act = Robolectric.setupActivity(MusicContentPagersActivity.class);
    }

    @After
    public void stop() {
        service.close();
        speaker.close();
        DeviceConnection.commandPort = 80;
    }

    private static void await(BooleanSupplier done) {
        // Each pass idles the main looper, then checks, then fails once the 10 s deadline is past,
        // so a condition that is already true passes without parking; each miss parks about 20 ms.
        for (long end = System.currentTimeMillis() + 10000; ; LockSupport.parkNanos(20_000_000)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** As a caller would: loading shown, then the album's XmlyPage from page 0. */
    private void open(String id, int rows) {
        WAApplication.instance.showLoading(act, true, null);
        new XmlyPage(new AlbumCore(id), new XmlyAlbumPageImpl(new AlbumCore(id), act, act)).loadNextPage();
        // rows 0 skips waiting for rows, for an album whose opening shows no list, such as the
        // paid one before signing in.
        await(() -> rows == 0 || list() != null && list().getCount() == rows);
    }

    private ListView list() {
        return act.findViewById(R.id.xmly_albums_details_plv);
    }

    private XmlyTrackAndAudio row(int i) {
        return ((XmlyAlbumsAdapter) list().getAdapter()).getCurrList().get(i);
    }

    private String text(int... ids) {
        // Joins each view's text with single spaces; trim drops the leading one.
        String s = "";
        for (int id : ids) {
            s += " " + ((TextView) act.findViewById(id)).getText();
        }
        return s.trim();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and null once none is left.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void freeAlbumShowsItsTracksPaidOneAsksToSignIn() {
        open("1002", 0);
        // String.valueOf turns "no start yet" (null) into "null", so the wait keeps polling until
        // the login screen starts.
        await(() -> String.valueOf(started()).contains("LoginActivity"));
        assertNull(list());
        open("1001", 20);
        // The header counts 25 episodes while the first page holds 20 rows; index 19 is the last
        // of those rows.
        assertEquals("晚安故事集 林老师 播放量 123万 （共25首）",
                text(R.id.tv_title_album, R.id.tv_announcer, R.id.tv_play_count, R.id.tv_episode_count));
        assertEquals(service.getBaseUrl() + "audio/100120.mp3", row(19).getPlayUrl());
    }

    @Test
    public void playsATappedTrackOrAllOnTheSpeaker() {
        open("1001", 20);
        // Index 2 is the third episode, whose title the player then shows.
        list().getAdapter().getView(2, null, list()).performClick();
        await(() -> text(R.id.vplayer_title).equals("第3集 狐狸的新衣"));
        act.onBackPressed();
        // Play all starts from episode 1 and also shows the album's title.
        click(R.id.tv_push_all);
        await(() -> text(R.id.vplayer_title, R.id.vplayer_album).equals("第1集 小熊找月亮 晚安故事集"));
    }

    @Test
    public void loadsTheNextPageAtTheEnd() {
        open("1001", 20);
        // Selecting the last of the 20 rows loads the next page: 20 + 5 = 25 matches the header's
        // total, and index 20 is episode 21.
        list().setSelection(19);
        await(() -> list().getCount() == 25);
        assertEquals("第21集 纸船漂流记", row(20).getTitle());
    }

    @Test
    public void subscribeAndUnsubscribe() {
        ContentClient.signIn();
        // The subscription is made through the platform beforehand, so the page's label can only
        // come from the page's own query.
        JaltalorPlatform.subscribeAlbum(new AlbumCore("1001"), new SubscribedAlbum.SubscribeCallback() {
            public void onSuccess(boolean done) {
            }

            public void onFailure(Exception e) {
            }
        });
        await(() -> service.isSubscribed("1001"));
        open("1001", 20);
        // the page's own query of the subscription has answered
        await(() -> "已订".equals(text(R.id.xmly_ablum_subscirbe_tv)));
        // The label changes as soon as the button is clicked, so it is asserted at once, while the
        // service's state is awaited.
        click(R.id.xmly_ablum_subscirbe);
        assertEquals("订阅", text(R.id.xmly_ablum_subscirbe_tv));
        await(() -> !service.isSubscribed("1001"));
        click(R.id.xmly_ablum_subscirbe);
        assertEquals("已订", text(R.id.xmly_ablum_subscirbe_tv));
        await(() -> service.isSubscribed("1001"));
    }

    @Test
    public void paidAlbumNotBought() {
        ContentClient.signIn();
        open("1002", 6);
        await(() -> text(R.id.xmly_album_buy_price_tv, R.id.xmly_album_buy_oldprice_tv).equals("购买 - 9.9喜点 19.9"));
        // Before buying, the row at index 2 is disabled, unlike the trial row at index 4 that is
        // tapped later.
        assertFalse(list().getAdapter().getView(2, null, list()).isEnabled());

        ContentClient.setBaseUrl(service.getBaseUrl()); // the session ends
        // Drains any pending start, so the next started() returns the one the buy click makes.
        started();
        click(R.id.xmly_album_buy_btn_rl);
        // With the session gone, the first buy click opens sign-in; pressing its button signs in
        // again, so the second click starts the payment screen.
        Robolectric.buildActivity(LoginActivity.class, started()).setup().get().findViewById(R.id.jaltalor_login_btn).performClick();
        click(R.id.xmly_album_buy_btn_rl);
        Intent pay = started();
        ConfirmPayAlbumActivity screen = Robolectric.buildActivity(ConfirmPayAlbumActivity.class, pay).setup().get();
        assertEquals("价格：9.9喜点", ((TextView) screen.findViewById(R.id.jaltalor_pay_price_tv)).getText());
        screen.findViewById(R.id.jaltalor_pay_btn).performClick();
        await(screen::isFinishing);
        // The payment screen's result code is handed to the album page by hand, as the two
        // activities were built separately.
        shadowOf(act).receiveResult(pay, shadowOf(screen).getResultCode(), null);
        assertEquals("付款取消~", ShadowToast.getTextOfLatestToast());

        // a trial track plays first; the page keeps its rows and, rebuilt, its subscribe button
        list().getAdapter().getView(4, null, list()).performClick();
        // Tapping the trial row puts two tracks on the speaker's queue, the tapped one first.
        await(() -> speaker.getQueue().size() == 2 && speaker.getQueue().get(0).title.equals("第5讲 江雪"));
        act.onBackPressed();
        // Back from the player rebuilds the album page, so the wait needs the list back with all 6
        // rows before the subscribe button is checked.
        await(() -> list() != null && list().getCount() == 6);
        assertTrue(act.findViewById(R.id.xmly_ablum_subscirbe).isShown());

        click(R.id.tv_push_all);
        // Play all queues the same two tracks in album order, with 第2讲 first.
        await(() -> speaker.getQueue().get(0).title.equals("第2讲 春晓"));
        assertEquals("第5讲 江雪", speaker.getQueue().get(1).title);
    }

    @Test
    public void albumPagesShowInTheRunningLauncher() throws Exception {
        ActivityInfo launcher = act.getPackageManager().getActivityInfo(act.getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launcher.launchMode);
    }

    @Test
    public void introPage() {
        open("1001", 20);
        click(R.id.tv_brief_intro);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晚安故事集 主播:林老师 每晚一个温柔的小故事，陪孩子安心入睡。", text(R.id.tv_title, R.id.tv_author, R.id.tv_intro));
        click(R.id.xmly_albums_detail_intro_back);
        await(() -> list() != null);
    }

    @Test
    public void detailTabOfAPaidAlbum() {
        ContentClient.signIn();
        open("1002", 6);
        click(R.id.channel_detail);
        // The detail text arrives from the service, hence the await; the list is hidden while the
        // text shows.
        await(() -> text(R.id.xmly_ablum_channel_detail_tv).startsWith("古诗词精讲：六首名篇"));
        assertFalse(list().isShown());
    }
}
