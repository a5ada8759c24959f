package stubs.amazonmusic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Amazon Music API and its token and profile endpoints (a small working
 * replacement, not the real service), on 127.0.0.1. The library reaches it through
 * RetrofitServiceManager.hostOverride = getUrl().
 *
 * Music: GET /<node path>[p<N>/][?query] answers node documents built from the data file
 * amazonmusic/catalog.json, a page of pageSize rows at a time; GET /search/?keywords=k and
 * /search/tracks/?keywords=k search the file's tracks (title, artist, album) and stations. A
 * request without a token is let in; a token it did not issue, or has revoked, gets 401.
 * Token: POST /auth/o2/token/ (form): any authorization_code gets tokens for an account of that
 * code, a known refresh_token gets a new access token, anything else 400 invalid_grant.
 * Profile: GET /user/profile?access_token=A answers {"user_id": the token's account} or 401.
 */
public class AmazonMusicStandIn implements Closeable {
    private static final Pattern PAGE = Pattern.compile("(.*?)p(\\d+)/");

    private final HttpServer server;
    private final JsonObject nodes;
    private final JsonObject tracks;
    private final int pageSize;
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final AtomicInteger issued = new AtomicInteger();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AmazonMusicStandIn() throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/amazonmusic/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        nodes = data.getAsJsonObject("nodes");
        tracks = data.getAsJsonObject("tracks");
        pageSize = data.get("pageSize").getAsInt();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // No executor is set, so HttpServer handles every request on its one dispatcher thread,
        // one at a time; a slow handler delays all other callers, which the real service does not
        // do.
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request so far, as "METHOD /path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Revokes an access or refresh token, as the service does when one expires. */
    public void revoke(String token) {
        accessTokens.remove(token);
        refreshTokens.remove(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " /" + path + (query == null ? "" : "?" + query));
        Map<String, String> params = form(query);
        if (path.equals("auth/o2/token/")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            token(exchange, form(body));
            return;
        }
        if (path.equals("user/profile")) {
            String account = accessTokens.get(String.valueOf(params.get("access_token")));
            JsonObject profile = new JsonObject();
            profile.addProperty(account == null ? "error" : "user_id", account == null ? "invalid_token" : account);
            send(exchange, account == null ? 401 : 200, profile);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && !accessTokens.containsKey(auth.replace("Bearer ", ""))) {
            send(exchange, 401, report("The access token has expired"));
            return;
        }
        int page = 1;
        Matcher m = PAGE.matcher(path);
        if (m.matches()) {
            path = m.group(1);
            page = Integer.parseInt(m.group(2));
        }
        String keywords = params.getOrDefault("keywords", "").toLowerCase();
        JsonObject response = new JsonObject();
        if (path.equals("search/")) {
            searchSummary(response, keywords);
        } else if (path.equals("search/tracks/")) {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : matchingTracks(keywords)) {
                rows.add(trackRow(id, "catalog_tracks_search_item_" + (rows.size() + 1)));
            }
            addNode(response, "search_tracks", rows, page, pageSize);
        } else {
            String label = nodeAt(path);
            if (label == null) {
                send(exchange, 404, report("No node at /" + path));
                return;
            }
            addNode(response, label, rows(label), page, pageSize);
        }
        send(exchange, 200, response);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = String.valueOf(form.get("grant_type"));
        String code = form.get("code");
        String account = null;
        String refresh = form.get("refresh_token");
        if (grant.equals("authorization_code") && code != null && !code.isEmpty()) {
            // The account is derived from the code's hash, and the same code can be exchanged any
            // number of times, each time giving the same account and a new refresh token. Under
            // the OAuth 2.0 authorization-code grant, the real token endpoint accepts a code only
            // once, and only a code it issued itself.
            account = "amzn1.account." + Integer.toHexString(code.hashCode()).toUpperCase();
            refresh = "Atzr-" + issued.incrementAndGet();
            refreshTokens.put(refresh, account);
        } else if (grant.equals("refresh_token") && refresh != null) {
            account = refreshTokens.get(refresh);
        }
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.addProperty("error", "invalid_grant");
            send(exchange, 400, reply);
            return;
        }
        String access = "Atza-" + issued.incrementAndGet();
        accessTokens.put(access, account);
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", 3600);
        send(exchange, 200, reply);
    }

    private String nodeAt(String path) {
        for (Map.Entry<String, JsonElement> node : nodes.entrySet()) {
            JsonElement p = node.getValue().getAsJsonObject().get("path");
            if (p != null && p.getAsString().split("\\?")[0].equals(path)) {
                return node.getKey();
            }
        }
        return null;
    }

    private List<JsonObject> rows(String label) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : nodes.getAsJsonObject(label).getAsJsonArray("rows")) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private List<String> matchingTracks(String keywords) {
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> track : tracks.entrySet()) {
            JsonObject t = track.getValue().getAsJsonObject();
            String text = (t.get("title").getAsString() + " " + t.get("artist").getAsString() + " "
                    + t.get("album").getAsString()).toLowerCase();
            if (text.contains(keywords)) {
                found.add(track.getKey());
            }
        }
        return found;
    }

    /** The first page of matching songs, a "see more" row when there are more, and the stations. */
    private void searchSummary(JsonObject response, String keywords) {
        List<String> found = matchingTracks(keywords);
        List<JsonObject> rows = new ArrayList<>();
        for (String id : found.subList(0, Math.min(pageSize, found.size()))) {
            rows.add(trackRow(id, "catalog_tracks_search_item_" + (rows.size() + 1)));
        }
        if (found.size() > pageSize) {
            JsonObject more = new JsonObject();
            more.addProperty("key", "tracks_search_see_more_item");
            more.addProperty("title", "All " + found.size() + " songs");
            more.addProperty("open", "search/tracks/");
            rows.add(more);
        }
        int stations = 0;
        for (Map.Entry<String, JsonElement> node : nodes.entrySet()) {
            for (JsonObject row : rows(node.getKey())) {
                if (row.has("play") && !row.has("node") && row.get("title").getAsString().toLowerCase().contains(keywords)) {
                    JsonObject station = row.deepCopy();
                    station.addProperty("key", "stations_search_" + ++stations);
                    rows.add(station);
                }
            }
        }
        addNode(response, "search", rows, 1, rows.size());
    }

    private JsonObject trackRow(String id, String key) {
        JsonObject row = new JsonObject();
        row.addProperty("track", id);
        row.addProperty("key", key);
        return row;
    }

    /**
     * Lists one page (size rows) under label, with the paging pointers relative to the node's own path
     * (none on the last page), and every section the rows refer to.
     */
    private void addNode(JsonObject response, String label, List<JsonObject> rows, int page, int size) {
        if (!response.has("result")) {
            response.addProperty("result", "#" + label);
        }
        size = Math.max(1, size);
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        JsonObject node = new JsonObject();
        JsonArray items = new JsonArray();
        node.add("items", items);
        if (page < pages) {
            node.addProperty("nextPage", "p" + (page + 1) + "/#" + label);
            node.addProperty("lastPage", "p" + pages + "/?pages=" + pages + "#" + label);
        }
        section(response, "navigationNodeDescriptions").add(label, node);
        int first = (page - 1) * size;
        for (int i = first; i < Math.min(first + size, rows.size()); i++) {
            JsonObject row = rows.get(i);
            String key = row.has("key") ? row.get("key").getAsString() : label + "_" + (i + 1);
            items.add("#" + key);
            section(response, "itemDescriptions").add(key, describe(response, row, key));
        }
    }

    private JsonObject describe(JsonObject response, JsonObject row, String key) {
        JsonObject item = new JsonObject();
        JsonObject track = row.has("track") ? tracks.getAsJsonObject(row.get("track").getAsString()) : null;
        item.addProperty("itemLabel", (track != null ? track : row).get("title").getAsString());
        if (track != null || row.has("subtitle")) {
            item.addProperty("subtitle", (track != null ? track.get("album") : row.get("subtitle")).getAsString());
        }
        if (track != null) {
            JsonObject artist = new JsonObject();
            artist.addProperty("name", track.get("artist").getAsString());
            artist.addProperty("id", track.get("artist").getAsString().toLowerCase().replace(' ', '-'));
            item.add("artist", artist);
        }
        if (row.has("image")) {
            item.add("image", image(row.get("image").getAsString()));
        }
        String open = row.has("open") ? row.get("open").getAsString() : null;
        if (row.has("node")) {
            String child = row.get("node").getAsString();
            JsonElement childPath = nodes.getAsJsonObject(child).get("path");
            if (childPath != null) {
                open = childPath.getAsString();
            } else {
                // A node without a path of its own travels inside this response.
                open = "#" + child;
                if (!section(response, "navigationNodeDescriptions").has(child)) {
                    addNode(response, child, rows(child), 1, rows(child).size());
                }
            }
        }
        if (open != null) {
            JsonObject summary = new JsonObject();
            summary.addProperty("description", open);
            section(response, "navigationNodeSummaries").add("sum_" + key, summary);
            item.addProperty("navigationNodeSummary", "#sum_" + key);
        }
        if (track != null || row.has("play")) {
            String id = track != null ? row.get("track").getAsString() : null;
            JsonObject playable = new JsonObject();
            JsonObject pointer = new JsonObject();
            pointer.addProperty("chunk", (id != null ? "tracks/" + id : row.get("play").getAsString()) + "#pl_" + key);
            playable.addProperty("self", "#pl_" + key);
            playable.add("naturalTrackPointer", pointer);
            playable.addProperty("isExplicit", track != null && track.has("explicit") && track.get("explicit").getAsBoolean());
            if (track != null) {
                playable.addProperty("trackDefinition", "#td_" + id);
                section(response, "trackDefinitions").add("td_" + id, definition(response, id, track));
            }
            section(response, "playables").add("pl_" + key, playable);
            item.addProperty("playable", "#pl_" + key);
        }
        return item;
    }

    private JsonObject definition(JsonObject response, String id, JsonObject track) {
        JsonObject definition = new JsonObject();
        if (track.has("image")) {
            definition.add("image", image(track.get("image").getAsString()));
        }
        if (track.has("error")) {
            definition.addProperty("error", "#err_" + id);
            JsonObject error = new JsonObject();
            error.addProperty("explanation", track.get("error").getAsString());
            section(response, "generalErrorReports").add("err_" + id, error);
        }
        return definition;
    }

    private JsonObject image(String name) {
        JsonObject image = new JsonObject();
        image.addProperty("uri", getUrl() + "/img/" + name);
        return image;
    }

    private static JsonObject section(JsonObject response, String name) {
        if (!response.has(name)) {
            response.add(name, new JsonObject());
        }
        return response.getAsJsonObject(name);
    }

    private static JsonObject report(String explanation) {
        JsonObject response = new JsonObject();
        JsonObject error = new JsonObject();
        error.addProperty("explanation", explanation);
        section(response, "generalErrorReports").add("error", error);
        return response;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
