/*
 * Fetches a list from the Qobuz API on a new thread and delivers it to a Listener on the main
 * thread. getFavorites and getGenres only choose the path, the JSON section to read and whether
 * rows become FavoriteDetail entries. load does the request and parsing; get does the HTTP call
 * and turns any status other than 200 into an IOException; fail logs the cause and reports
 * onFailed. Exactly one of onLoaded or onFailed is called per request.
 */
package com.galsaza.action.qobuz;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.LogUtil;
import com.galsaza.model.qobuz.FavoriteItem;
import com.galsaza.model.qobuz.favorites.FavoriteDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The Qobuz requests of the favourites page: the user's favourites of one kind and the genres.
 * Each request runs on a thread of its own; its listener is called on the main thread.
 */
public class QobuzClient {

    /** The API's base address; tests and the start point it at a stand-in on 127.0.0.1. */
    public static String baseUrl = "https://qobuz-api.example/api.json/0.2/";

    public interface Listener {
        void onLoaded(List<FavoriteItem> items);

        void onFailed();
    }

    /** The favourites of type ("albums", "tracks" or "artists"), each with its genre id. */
    public static void getFavorites(String type, Listener listener) {
        // The type is both the query value and the JSON section read; "albums" reads the "items"
        // array inside the "albums" object.
        load("favorite/getUserFavorites?type=" + type, type, false, listener);
    }

    /** Every genre, as unselected FavoriteDetail entries. */
    public static void getGenres(Listener listener) {
        load("genre/list", "genres", true, listener);
    }

    private static void load(final String path, final String section, final boolean genres, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FavoriteItem> items = new ArrayList<>();
                try {
                    // Expects {section: {items: [...]}}; a missing section or items array is a
                    // JSONException and ends in onFailed.
                    JSONArray rows = new JSONObject(get(path)).getJSONObject(section).getJSONArray("items");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // Genre rows become FavoriteDetail entries, favourite rows plain
                        // FavoriteItem ones; both get the same fields.
                        FavoriteItem item = genres ? new FavoriteDetail() : new FavoriteItem();
                        item.id = row.getString("id");
                        // Rows with "title" use it; otherwise "name" must be present, or the whole
                        // request fails.
                        item.name = row.has("title") ? row.getString("title") : row.getString("name");
                        JSONObject genre = row.optJSONObject("genre");
                        // genreId stays null when the row has no genre object, as genre rows
                        // usually do.
                        item.genreId = genre == null ? null : genre.getString("id");
                        items.add(item);
                    }
                } catch (IOException | JSONException e) {
                    // Any bad row fails the whole request; rows read before it are dropped.
                    fail(listener, e);
                    return;
                }
                // The list is built fully on the worker thread and only handed over on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(items);
                    }
                });
            }
        }, "qobuz").start();
    }

    private static void fail(final Listener listener, Exception cause) {
        LogUtil.AppLog.d("QobuzClient", "request failed: " + cause);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed();
            }
        });
    }

    private static String get(String path) throws IOException {
        // Adds the slash when baseUrl lacks one, so "…/0.2" and "…/0.2/" both give
        // "…/0.2/genre/list".
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Each wait is capped at 15 seconds; going over throws an IOException that ends in
        // onFailed.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Errors come from the error stream, which may be null, hence the check below.
            InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            if (code != 200) {
                // The error body is kept in the message so the log line shows what the server
                // said.
                throw new IOException("HTTP " + code + " " + body.toString("UTF-8"));
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is always let go.
            connection.disconnect();
        }
    }
}
