package stubs.qobuz;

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
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Qobuz API's favourites and genres (a small working replacement, not the real
 * service), on 127.0.0.1. The app reaches it through QobuzClient.baseUrl = getUrl().
 *
 * GET /api.json/0.2/favorite/getUserFavorites?type=albums|tracks|artists answers
 * {"<type>":{"total":n,"items":[{"id","title" (albums, tracks) or "name" (artists),
 * "genre":{"id","name"}}]}} from the data file qobuz/favorites.json; another type gets 400.
 * GET /api.json/0.2/genre/list answers {"genres":{"total":n,"items":[{"id","name"}]}}.
 * Anything else gets 404.
 */
public class QobuzStandIn implements Closeable {
    private static final String BASE = "/api.json/0.2/";

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> genres = new HashMap<>();

    public QobuzStandIn() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/qobuz/favorites.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement genre : data.getAsJsonArray("genres")) {
            genres.put(genre.getAsJsonObject().get("id").getAsString(), genre.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, error("Method not allowed"));
        } else if (path.equals("genre/list")) {
            send(exchange, 200, section("genres", data.getAsJsonArray("genres")));
        } else if (path.equals("favorite/getUserFavorites")) {
            // Only the type argument is read here, so no app ID, user token, limit or offset is
            // checked or applied, and every favourite of the type comes back in one answer; the
            // Qobuz service instead requires an app ID and pages favourites by limit and offset.
            String type = query.get("type");
            if (type == null || !(type.equals("albums") || type.equals("tracks") || type.equals("artists"))) {
                send(exchange, 400, error("Invalid argument: type"));
                return;
            }
            JsonArray items = new JsonArray();
            for (JsonElement row : data.getAsJsonArray(type)) {
                JsonObject item = row.getAsJsonObject().deepCopy();
                JsonElement genre = item.remove("genre");
                if (genre != null) item.add("genre", genres.get(genre.getAsString()));
                items.add(item);
            }
            send(exchange, 200, section(type, items));
        } else {
            send(exchange, 404, error("Not found: " + path));
        }
    }

    private static JsonObject section(String name, JsonArray items) {
        JsonObject list = new JsonObject();
        list.addProperty("total", items.size());
        list.add("items", items);
        JsonObject body = new JsonObject();
        body.add(name, list);
        return body;
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("message", message);
        return body;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
