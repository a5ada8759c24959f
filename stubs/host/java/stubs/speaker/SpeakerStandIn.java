package stubs.speaker;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a speaker's HTTP command API (a device: plain stand-in, not the real firmware), on
 * 127.0.0.1 at getPort(). Serves GET /httpapi.asp?command=NAME&arg=value... and answers from the
 * state it keeps: name, hotspot SSID, project, firmware, Alexa sign-in, the network it was told to
 * join, the play queue it was sent and the track it plays from it.
 *
 * speaker.info: {"id","name","ssid","mac","project","firmware","mqtt"}; speaker.rename&name=N;
 * speaker.factoryReset clears the name, sign-in, network, queue and playing track;
 * network.join&ssid=S&pwd=P; network.joined answers the joined SSID ("" while none);
 * voice.state&service=ALEXA: {"status":"login"|"not login"}; voice.signIn&service=ALEXA&code=C;
 * voice.signOut&service=ALEXA; queue.play&first=XML&rest=XML&name=N&index=I (PlayList documents,
 * tracks in Tracks/TrackN with URL and DIDL-Lite Metadata) plays track I of first+rest;
 * queue.nowPlaying: {"title","artist","album","url","index"} (index -1: nothing); queue.stop.
 * Others answer "OK", a missing argument 400, an unknown command 404.
 */
public class SpeakerStandIn implements Closeable {
    public static final String ID = "5f3c9a1e-0b7d-4c2e-9a61-02000000001a";
    public static final String SSID = "Speaker_1A2B";

    /** A track of the play queue. */
    public static class Track {
        public String url = "", title = "", artist = "", album = "";
    }

    private final HttpServer server;
    private final String project;
    private final String mqtt;
    private String name = "Living Room";
    private String alexaCode;
    private String joinedSsid = "", joinedPassword = "";
    private final List<Track> queue = new ArrayList<>();
    private String queueName = "";
    private int playing = -1;

    /** A near-field speaker without MQTT. */
    public SpeakerStandIn() throws IOException {
        this("NEAR1000", "0");
    }

    /** A speaker of this project code; mqtt "1" when it talks MQTT. */
    public SpeakerStandIn(String project, String mqtt) throws IOException {
        this.project = project;
        this.mqtt = mqtt;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/httpapi.asp", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized boolean isAlexaSignedIn() {
        return alexaCode != null;
    }

    public synchronized String getJoinedSsid() {
        return joinedSsid;
    }

    public synchronized String getJoinedPassword() {
        return joinedPassword;
    }

    public synchronized List<Track> getQueue() {
        return new ArrayList<>(queue);
    }

    public synchronized String getQueueName() {
        return queueName;
    }

    /** Index in getQueue() of the track playing, -1 when none. */
    public synchronized int getPlaying() {
        return playing;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> args = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int code = 200;
        String body;
        try {
            body = answer(String.valueOf(args.get("command")), args);
        } catch (IllegalArgumentException e) {
            code = 400;
            body = e.getMessage();
        }
        if (body == null) {
            code = 404;
            body = "unknown command";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String command, Map<String, String> args) {
        JsonObject json = new JsonObject();
        switch (command) {
            case "speaker.info":
                json.addProperty("id", ID);
                json.addProperty("name", name);
                json.addProperty("ssid", SSID);
                json.addProperty("mac", "02:00:00:1a:2b:3c");
                json.addProperty("project", project);
                json.addProperty("firmware", "4.2.8020");
                json.addProperty("mqtt", mqtt);
                return json.toString();
            case "speaker.rename":
                name = need(args, "name");
                return "OK";
            case "speaker.factoryReset":
                name = "";
                alexaCode = null;
                joinedSsid = joinedPassword = queueName = "";
                queue.clear();
                playing = -1;
                return "OK";
            case "network.join":
                joinedSsid = need(args, "ssid");
                joinedPassword = String.valueOf(args.get("pwd"));
                return "OK";
            case "network.joined":
                return joinedSsid;
            case "voice.state":
                alexa(args);
                json.addProperty("status", alexaCode != null ? "login" : "not login");
                return json.toString();
            case "voice.signIn":
                alexa(args);
                alexaCode = need(args, "code");
                return "OK";
            case "voice.signOut":
                alexa(args);
                alexaCode = null;
                return "OK";
            case "queue.play":
                List<Track> tracks = tracks(need(args, "first"));
                tracks.addAll(tracks(String.valueOf(args.get("rest"))));
                int index = Integer.parseInt(need(args, "index"));
                queue.clear();
                queue.addAll(tracks);
                queueName = String.valueOf(args.get("name"));
                playing = index < queue.size() ? index : -1;
                return "OK";
            case "queue.nowPlaying":
                Track now = playing < 0 ? new Track() : queue.get(playing);
                json.addProperty("title", now.title);
                json.addProperty("artist", now.artist);
                json.addProperty("album", now.album);
                json.addProperty("url", now.url);
                json.addProperty("index", playing);
                return json.toString();
            case "queue.stop":
                playing = -1;
                return "OK";
            default:
                return null;
        }
    }

    private static String need(Map<String, String> args, String key) {
        String value = args.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static void alexa(Map<String, String> args) {
        if (!"ALEXA".equals(args.get("service"))) {
            throw new IllegalArgumentException("unknown service " + args.get("service"));
        }
    }

    /** The tracks of a PlayList document; none for an empty one. */
    private static List<Track> tracks(String xml) {
        List<Track> tracks = new ArrayList<>();
        if (xml.trim().isEmpty() || "null".equals(xml)) {
            return tracks;
        }
        NodeList lists = parse(xml).getElementsByTagName("Tracks");
        for (Node n = lists.getLength() == 0 ? null : lists.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                Track track = new Track();
                track.url = text(e, "URL");
                NodeList meta = e.getElementsByTagName("Metadata");
                Element didl = meta.getLength() == 0 ? e : (Element) meta.item(0);
                if (didl.getElementsByTagName("dc:title").getLength() == 0 && !didl.getTextContent().trim().isEmpty()) {
                    didl = parse(didl.getTextContent().trim()).getDocumentElement();
                }
                track.title = text(didl, "dc:title");
                track.artist = text(didl, "upnp:artist");
                track.album = text(didl, "upnp:album");
                tracks.add(track);
            }
        }
        return tracks;
    }

    private static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad play list: " + e.getMessage());
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
