/*
 * Wraps ContentClient's HTTP calls in the SDK's callback interfaces. The sign-in state is checked
 * locally before every account call: while signed out, the reads answer false and the writes fail
 * without any request. The album calls share ask, which reduces the JSON answer to one boolean.
 * getBatchAudioUrl realigns the service's list of URLs with the requested ids.
 */
package com.jaltalor.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.sdk.XmlyAudioUrl;
import com.jaltalor.platform.sdk.activity.LoginActivity;
import com.jaltalor.platform.sdk.burl.GetBurl;
import com.jaltalor.platform.sdk.user.BoughtAlbum;
import com.jaltalor.platform.sdk.user.SubscribedAlbum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The content SDK's entry calls: sign-in, play URLs for a device, and the signed-in user's
 * purchases and subscriptions. Every answer arrives on the main thread. The service's address is
 * ContentClient.setBaseUrl.
 */
public class JaltalorPlatform {

    /**
     * A TypeToken keeps the List element type that erasure would drop, so Gson can build
     * XmlyAudioUrl items rather than generic maps.
     */
    private static final Type AUDIO_URLS = new TypeToken<List<XmlyAudioUrl>>() {
    }.getType();

    /** Runs exactly one of the two, on the main thread. */
    public static void queryLoginState(Runnable loggedIn, Runnable notLoggedIn) {
        // The sign-in state is read once, at the call, so a later change does not alter which
        // runnable was picked.
        ContentClient.runOnMain(ContentClient.isSignedIn() ? loggedIn : notLoggedIn);
    }

    /** Opens the sign-in screen; it answers RESULT_OK once the user is in. */
    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /** Runs ifLoggedIn on the main thread when signed in, else opens the sign-in screen. */
    public static void checkLogin(Activity activity, Runnable ifLoggedIn) {
        if (ContentClient.isSignedIn()) {
            ContentClient.runOnMain(ifLoggedIn);
        } else {
            // Started without a result, so ifLoggedIn is not run after the user signs in; the
            // caller must call checkLogin again.
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Asks for the play URLs of the tracks for the device deviceId of the given type. The answer
     * holds one entry per id, in the order of trackIds; a track the service gives no URL for (a
     * locked track of a paid album, an unknown id) gets an entry with null URLs.
     */
    public static void getBatchAudioUrl(String[] trackIds, boolean isPaid, GetBurl.PlayDeviceType type,
                                        String deviceSn, String deviceId, GetBurl.BatchAudioUrlCallback callback) {
        // Example: ids 7 and 9, paid false and a type named X give
        // play-urls?ids=7,9&paid=false&device=X; sn and deviceId are added only when they are not
        // null.
        HttpUrl.Builder url = ContentClient.url().addPathSegment("play-urls")
                .addQueryParameter("ids", TextUtils.join(",", trackIds))
                .addQueryParameter("paid", String.valueOf(isPaid))
                .addQueryParameter("device", type.name());
        if (deviceSn != null) {
            url.addQueryParameter("sn", deviceSn);
        }
        if (deviceId != null) {
            url.addQueryParameter("deviceId", deviceId);
        }
        ContentClient.call("GET", url.build(), AUDIO_URLS, new ContentClient.Reply<List<XmlyAudioUrl>>() {
            @Override
            public void onSuccess(List<XmlyAudioUrl> answered) {
                // If the answer holds the same id twice, the later entry wins.
                Map<String, XmlyAudioUrl> byId = new HashMap<>();
                for (XmlyAudioUrl u : answered) {
                    byId.put(u.getTrackId(), u);
                }
                List<XmlyAudioUrl> urls = new ArrayList<>();
                for (String id : trackIds) {
                    XmlyAudioUrl u = byId.get(id);
                    // Example: asked for 7 and 9 with only 9 answered, the callback gets an empty
                    // XmlyAudioUrl and then 9's entry, so positions always match trackIds.
                    urls.add(u != null ? u : new XmlyAudioUrl());
                }
                callback.onBatchAudioUrlSuccess(urls);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onBatchAudioUrlFailure(e);
            }
        });
    }

    /** Signed out, nothing is bought. */
    public static void hasBoughtAlbum(AlbumCore album, BoughtAlbum.HasBoughtAlbumCallback callback) {
        if (!ContentClient.isSignedIn()) {
            // Answered through runOnMain even here, so callers get the same thread whether or not
            // a request was made.
            ContentClient.runOnMain(() -> callback.onSuccess(false));
            return;
        }
        ask("GET", "purchases", album, "bought", callback::onSuccess, callback::onFailure);
    }

    /** Signed out, nothing is subscribed. */
    public static void hasSubscribeAlbum(AlbumCore album, SubscribedAlbum.SubscribeCallback callback) {
        if (!ContentClient.isSignedIn()) {
            ContentClient.runOnMain(() -> callback.onSuccess(false));
            return;
        }
        ask("GET", "subscriptions", album, "subscribed", callback::onSuccess, callback::onFailure);
    }

    public static void subscribeAlbum(AlbumCore album, SubscribedAlbum.SubscribeCallback callback) {
        changeSubscription("PUT", true, album, callback);
    }

    public static void unsubscribeAlbum(AlbumCore album, SubscribedAlbum.SubscribeCallback callback) {
        changeSubscription("DELETE", false, album, callback);
    }

    private static void changeSubscription(String method, boolean wanted, AlbumCore album,
                                           SubscribedAlbum.SubscribeCallback callback) {
        if (!ContentClient.isSignedIn()) {
            // Unlike the reads, a write while signed out fails rather than answering false.
            ContentClient.runOnMain(() -> callback.onFailure(new IllegalStateException("not signed in")));
            return;
        }
        // Success means the service's field now equals the wanted state: an unsubscribe answered
        // with subscribed false gives onSuccess(true), and one answered with true gives
        // onSuccess(false).
        ask(method, "subscriptions", album, "subscribed", now -> callback.onSuccess(now == wanted),
                callback::onFailure);
    }

    /**
     * Flag and Failure let ask serve both callback types through lambdas and method references.
     */
    private interface Flag {
        void on(boolean value);
    }

    private interface Failure {
        void on(Exception e);
    }

    /** One call on collection/{albumId} whose answer is the boolean field. */
    private static void ask(String method, String collection, AlbumCore album, String field,
                            Flag flag, Failure failure) {
        // Example: collection purchases and an album id 42 give the base URL followed by
        // purchases/42.
        HttpUrl url = ContentClient.url().addPathSegment(collection).addPathSegment(album.getAlbumId()).build();
        ContentClient.call(method, url, JsonObject.class, new ContentClient.Reply<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer) {
                // A missing field counts as false, so an answer without it reads as not bought,
                // not subscribed, or, for unsubscribe, a success.
                flag.on(answer.has(field) && answer.get(field).getAsBoolean());
            }

            @Override
            public void onFailure(Exception e) {
                failure.on(e);
            }
        });
    }
}
