/*
 * Calls the content SDK and JaltalorPlatform against a ContentServiceStandIn server whose base URL
 * is set on ContentClient before each test. Every callback goes to the shared Answers object,
 * which appends each result to got, or a marker string if it arrived off the main thread. next
 * waits for the next unread entry and returns it, advancing the taken cursor, so tests read
 * answers strictly in arrival order. Tests cover paging an album, batch audio URLs before and
 * after an album is bought, and subscribing and checking login while signed out.
 */
package com.jaltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyAudioUrl;
import com.jaltalor.platform.sdk.XmlyPage;
import com.jaltalor.platform.sdk.XmlyResource;
import com.jaltalor.platform.sdk.XmlyTrack;
import com.jaltalor.platform.sdk.activity.LoginActivity;
import com.jaltalor.platform.sdk.burl.GetBurl;
import com.jaltalor.platform.sdk.user.SubscribedAlbum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.content.ContentServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class JaltalorPlatformTest {

    private ContentServiceStandIn service;
    /**
     * Answers in arrival order; read through next.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Index of the next answer next will return.
     */
    private int taken;

    /** Records each answer; one that arrives off the main thread is marked so. */
    private final Answers answers = new Answers();

    class Answers implements XmlyResource.AlbumDetailPage, GetBurl.BatchAudioUrlCallback,
            SubscribedAlbum.SubscribeCallback {
        void add(Object o) {
            // Replacing an answer with the marker makes any assertion on it fail, so callbacks
            // must be delivered on the main thread.
            got.add(Looper.myLooper() == Looper.getMainLooper() ? o : "off the main thread");
        }

        public void onPageSuccess(XmlyAlbum a, List<XmlyTrack> tracks, XmlyPage page) {
            add(a.getAlbumName() + " p" + page.getCurrentPage() + " " + tracks.size());
        }

        public void onPageFailure(Exception e) {
            add(e);
        }

        public void onBatchAudioUrlSuccess(List<XmlyAudioUrl> urls) {
            add(urls.stream().map(XmlyAudioUrl::getPlayUrl).collect(Collectors.toList()));
        }

        public void onBatchAudioUrlFailure(Exception e) {
            add(e);
        }

        public void onSuccess(boolean b) {
            add(b);
        }

        public void onFailure(Exception e) {
            add(e);
        }
    }

    @Before
    public void start() throws IOException {
        service = new ContentServiceStandIn();
        ContentClient.setBaseUrl(service.getBaseUrl());
    }

    @After
    public void stop() {
        service.close();
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Waits up to 500 × 20 ms while idling the main looper; unlike the other tests' helpers it
        // does not assert, so a missing answer shows up in next.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Object next() throws Exception {
        waitFor(() -> got.size() > taken);
        // If nothing arrived, the index is out of range and get throws.
        return got.get(taken++);
    }

    @Test
    public void pagingStopsAfterTheLastPageAndAnUnknownAlbumFails() throws Exception {
        XmlyPage page = new XmlyPage(new AlbumCore("1001"), answers);
        page.loadNextPage();
        // The first page of album 1001 carries 20 tracks.
        assertEquals("晚安故事集 p1 20", next());
        page.loadNextPage();
        next();
        // Past the last page this call produces no answer, so the next one read is the failure for
        // album 9999.
        page.loadNextPage();
        new XmlyPage(new AlbumCore("9999"), answers).loadNextPage();
        assertTrue(next() instanceof IOException);
        // The page count stays at 2 after the extra call.
        assertEquals(2, page.getCurrentPage());
    }

    @Test
    public void batchUrlsAnswerOnePerIdInOrder() throws Exception {
        String[] ids = {"100203", "100202", "100101"};
        String a = service.getBaseUrl() + "audio/";
        JaltalorPlatform.getBatchAudioUrl(ids, true, GetBurl.PlayDeviceType.Linux, null, "dev", answers);
        // The first id has no URL until markBought("1002"); the others are playable, and the list
        // keeps the order of the ids.
        assertEquals(Arrays.asList(null, a + "100202.mp3", a + "100101.mp3"), next());
        service.markBought("1002");
        JaltalorPlatform.getBatchAudioUrl(ids, true, GetBurl.PlayDeviceType.Linux, null, "dev", answers);
        assertEquals(Arrays.asList(a + "100203.mp3", a + "100202.mp3", a + "100101.mp3"), next());
    }

    @Test
    public void subscriptionNeedsSignIn() throws Exception {
        JaltalorPlatform.subscribeAlbum(new AlbumCore("1001"), answers);
        // Subscribing while signed out fails with IllegalStateException.
        assertTrue(next() instanceof IllegalStateException);
        Activity host = Robolectric.setupActivity(Activity.class);
        JaltalorPlatform.checkLogin(host, () -> got.add("ran signed out"));
        // Signed out, checkLogin starts LoginActivity instead of running the callback.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Only the subscription failure was recorded, so the callback never ran.
        assertEquals(1, got.size());
    }
}
