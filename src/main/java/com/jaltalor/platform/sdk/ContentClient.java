/*
 * Keeps process-wide service state in static fields: one OkHttp client, one Gson, a base URL and a
 * signed-in flag that any thread may read. Callers build URLs from url(), pass them to call, and
 * get the parsed answer through a Reply. OkHttp delivers on its own threads, so every outcome goes
 * through runOnMain before the Reply sees it.
 */
package com.jaltalor.platform.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's connection to the content service: its base URL, the user's session, and JSON calls
 * whose answers arrive on the main thread.
 */
public final class ContentClient {

    /** The answer of one call, delivered on the main thread. */
    public interface Reply<T> {
        void onSuccess(T value);

        void onFailure(Exception e);
    }

    private static final String DEFAULT_BASE_URL = "https://open.jaltalor.net/content/";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Gson GSON = new Gson();

    /**
     * volatile so a change made on one thread is seen by requests built on other threads.
     */
    private static volatile HttpUrl baseUrl = HttpUrl.get(DEFAULT_BASE_URL);
    private static volatile boolean signedIn;

    private ContentClient() {
    }

    /**
     * Points the SDK at another content service. The session belongs to the service, so this also
     * signs the user out.
     */
    public static void setBaseUrl(String url) {
        // A trailing slash is added when missing. HttpUrl.get throws on a malformed URL before
        // signedIn is touched, so a bad URL leaves both the base and the session as they were.
        baseUrl = HttpUrl.get(url.endsWith("/") ? url : url + "/");
        signedIn = false;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    /** Called by the sign-in screen once the user is in. */
    public static void signIn() {
        signedIn = true;
    }

    /** A URL under the service's base, to add path segments and query parameters to. */
    public static HttpUrl.Builder url() {
        return baseUrl.newBuilder();
    }

    /** Runs r now when called on the main thread, else posts it there. */
    public static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued on a Handler for the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Sends one request (GET, PUT, POST or DELETE with an empty body) and parses the JSON answer
     * as type. Any answer other than 2xx, and any unreadable body, is a failure.
     */
    public static <T> void call(String method, HttpUrl url, Type type, Reply<T> reply) {
        // OkHttp refuses a body on GET and requires one for POST and PUT, so every method other
        // than GET gets an empty one.
        RequestBody body = method.equals("GET") ? null : RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder().url(url).method(method, body).build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMain(() -> reply.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the failures
                // thrown inside.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // isSuccessful covers 200 to 299; any other code becomes an IOException,
                        // which the catch below hands to onFailure.
                        throw new IOException("HTTP " + r.code() + " for " + url.encodedPath());
                    }
                    // Gson gives null for an empty body, and that is turned into a failure so
                    // onSuccess never sees null; a parse error also lands in the catch.
                    T value = GSON.fromJson(r.body().string(), type);
                    if (value == null) {
                        throw new IOException("empty answer for " + url.encodedPath());
                    }
                    runOnMain(() -> reply.onSuccess(value));
                } catch (Exception e) {
                    runOnMain(() -> reply.onFailure(e));
                }
            }
        });
    }
}
