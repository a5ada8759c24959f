package stubs.speaker;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the speaker's TCP command port (a device: plain stand-in, not the real firmware).
 * Listens on 127.0.0.1, reads frames of a 20-byte header (magic 0x20189618 in either byte order,
 * body length at bytes 4-7) and the body, and answers each command with "ACK+" and the command,
 * framed the same way in the byte order it was sent in.
 */
public class SpeakerSocketStandIn implements Closeable {
    public static final int MAGIC = 0x20189618;

    private final ServerSocket server;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    public SpeakerSocketStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "speaker-socket-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The commands received so far, in order. */
    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "speaker-socket-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[20];
            while (true) {
                in.readFully(header);
                ByteOrder order = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt() == MAGIC
                        ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
                ByteBuffer h = ByteBuffer.wrap(header).order(order);
                if (h.getInt(0) != MAGIC) {
                    return;
                }
                byte[] body = new byte[h.getInt(4)];
                in.readFully(body);
                String command = new String(body, StandardCharsets.UTF_8);
                commands.add(command);
                byte[] reply = ("ACK+" + command).getBytes(StandardCharsets.UTF_8);
                ByteBuffer frame = ByteBuffer.allocate(20 + reply.length).order(order);
                frame.putInt(MAGIC).putInt(reply.length).putInt(0).putLong(0).put(reply);
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
