/*
 * Sends commands to one speaker over HTTP and returns their answers. request builds the address
 * from the speaker's ip, the shared commandPort, the encoded command and its arguments, waits for
 * the answer and turns every failure into a CommandException. send runs request on one shared
 * background thread and posts the outcome to the main thread, so commands from all connections run
 * one after another in the order given. getPlayService hands out this connection's single
 * PlayService, which sends its queues through send.
 */
package com.galsaza.service;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResultData;
import com.zentalia.amazonmusic_library.utils.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The command API of one speaker: GET http://ip[:commandPort]/httpapi.asp?command=NAME, with a
 * command's arguments as further query parameters. The speaker answers 200 with a text or JSON
 * body; anything else is a failure.
 */
public class DeviceConnection {

    /** The speaker's status, a JSON object: id, name, ssid, mac, project, firmware, mqtt. */
    public static final String STATUS = "speaker.info";
    public static final String RENAME = "speaker.rename";
    public static final String FACTORY_RESET = "speaker.factoryReset";
    public static final String JOIN_NETWORK = "network.join";
    /** The SSID of the network the speaker has joined, "" when none. */
    public static final String JOINED_NETWORK = "network.joined";
    /** A voice service's sign-in state, a JSON object: status "login" or "not login". */
    public static final String VOICE_STATE = "voice.state";
    public static final String VOICE_SIGN_IN = "voice.signIn";
    public static final String VOICE_SIGN_OUT = "voice.signOut";
    public static final String PLAY_QUEUE = "queue.play";
    /** The track playing from the queue, a JSON object: title, artist, album, index. */
    public static final String NOW_PLAYING = "queue.nowPlaying";
    public static final String STOP = "queue.stop";

    /** The port of the speakers' command API; 80 leaves it out of the address. */
    public static int commandPort = 80;

    /** Sends commands one at a time, in the order they were given. */
    private static final ExecutorService COMMANDS = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread does not keep the process alive for queued commands.
        Thread t = new Thread(r, "device-commands");
        t.setDaemon(true);
        return t;
    });

    /**
     * Read at each request, so an address the search updates is used by the next command.
     */
    public final DeviceItem device;

    private PlayService playService;

    public DeviceConnection(DeviceItem device) {
        this.device = device;
    }

    /**
     * Synchronized and lazy, so every caller of this connection gets the same PlayService.
     */
    public synchronized PlayService getPlayService() {
        if (playService == null) {
            playService = new PlayService(this);
        }
        return playService;
    }

    /** A failed command: code is the HTTP status, or -1 when the speaker did not answer. */
    public static class CommandException extends IOException {
        /**
         * Tells a speaker that refused the command (its HTTP status) from one that gave no answer
         * (-1).
         */
        public final int code;

        CommandException(int code, String message, Throwable cause) {
            super(message, cause);
            this.code = code;
        }
    }

    /** Sends a command and waits for the answer's body; params are name, value pairs. */
    public String request(String command, String... params) throws CommandException {
        // Stays null until the connection is opened, so finally disconnects only an opened one.
        HttpURLConnection http = null;
        try {
            StringBuilder url = new StringBuilder("http://").append(device.ip);
            // Port 80 is the HTTP default; with commandPort 8080 the address gets ":8080" after
            // the ip.
            if (commandPort != 80) {
                url.append(':').append(commandPort);
            }
            // The command name is URL-encoded after the fixed path from ApiConfig.COMMAND_URL.
            url.append(ApiConfig.COMMAND_URL).append(encode(command));
            // Reads params in pairs; an odd last name has no value and is dropped, so ("index",
            // "3", "x") adds only "&index=3". Names are appended as given, values are encoded.
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
            }
            http = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Limits a silent speaker to about 8 s, since it would otherwise block the single
            // command thread and every command queued behind it.
            http.setConnectTimeout(3000);
            http.setReadTimeout(5000);
            int code = http.getResponseCode();
            // Only 200 counts as an answer; its status goes into the exception's code.
            if (code != 200) {
                throw new CommandException(code, command + ": HTTP " + code, null);
            }
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (CommandException e) {
            // Rethrown as is, because it is an IOException and the next clause would rewrap it
            // with code -1.
            throw e;
        } catch (IOException | RuntimeException e) {
            // Any other IO or runtime failure means the speaker gave no answer: code -1, with the
            // cause kept.
            throw new CommandException(-1, command + ": " + e, e);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Sends a command in the background. The callback (may be null) gets a ResultData with the
     * answer's body, or the failure, on the main thread.
     */
    public void send(final ResultCallback callback, final String command, final String... params) {
        // Queued on the one command thread, so this command runs after all earlier ones.
        COMMANDS.execute(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    // The outcome is chosen on the command thread and only run later on the main
                    // thread.
                    final ResultData data = new ResultData();
                    data.body = request(command, params);
                    outcome = () -> callback.onSuccess(data);
                } catch (final CommandException e) {
                    outcome = () -> callback.onFailure(e);
                }
                // With a null callback the command still runs and its answer is dropped.
                if (callback != null) {
                    // Posts to the main looper, so the callback may touch views.
                    new Handler(Looper.getMainLooper()).post(outcome);
                }
            }
        });
    }

    /**
     * Encodes for a query string and sends null as an empty value; "a b&c" becomes "a+b%26c".
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
