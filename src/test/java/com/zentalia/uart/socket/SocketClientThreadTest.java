/*
 * Exercises SocketClientThread over loopback TCP. Each test starts the client thread against a
 * local peer, collects the listener callbacks in a queue, and checks them in order. A Recorder
 * turns each callback into one queue entry: the string "connected", a decoded reply payload, or
 * the integer error stage. The tests follow the lifecycle the client needs: start(), wait for
 * onConnected, sendCommand, then closeSocket and quitSafely. They also pin the byte framing of a
 * command and the stage numbers that the failures report.
 */
package com.zentalia.uart.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.speaker.SpeakerSocketStandIn;

@RunWith(RobolectricTestRunner.class)
public class SocketClientThreadTest {

    /** Records what the connection reports. */
    static class Recorder implements SocketListener {
        /**
         * Callbacks arrive on the client thread while the test thread polls, so a blocking queue
         * carries them across. Entries of mixed type let one queue keep the exact order of
         * connects, replies and errors.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void onConnected(SocketClientThread thread) {
            events.add("connected");
        }

        public void onData(byte[] data) {
            // A frame has a 20-byte little-endian header, and its length word sits at offset 4.
            // For "ACK+VOL:50" the word is 10, so the text is bytes 20 to 29.
            int length = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            events.add(new String(data, 20, length, StandardCharsets.UTF_8));
        }

        public void onError(Exception e, int stage) {
            // The stage is boxed as an Integer, so assertEquals(3, next()) passes only for an
            // Integer 3 and never for the string events.
            events.add(stage);
        }

        Object next() throws InterruptedException {
            // The wait is capped at 10 seconds and gives null on timeout, so a missing callback
            // fails the assertion instead of hanging the test.
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void sendsCommandAndReceivesAnswer() throws Exception {
        try (SpeakerSocketStandIn speaker = new SpeakerSocketStandIn()) {
            Recorder recorder = new Recorder();
            SocketClientThread client = new SocketClientThread("127.0.0.1", speaker.getPort(), recorder);
            client.start();
            assertEquals("connected", recorder.next());
            client.sendCommand("VOL:50");
            assertEquals("ACK+VOL:50", recorder.next());
            client.closeSocket();
            client.quitSafely();
            // The join is bounded to 5 seconds, so a thread that ignores quitSafely cannot stall
            // the run; the command count is checked after the join.
            client.join(5000);
            assertEquals(1, speaker.getCommands().size());
        }
    }

    @Test
    public void framesCommandWithHeader() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder recorder = new Recorder();
            SocketClientThread client = new SocketClientThread("127.0.0.1", server.getLocalPort(), recorder);
            client.start();
            try (Socket peer = server.accept()) {
                assertEquals("connected", recorder.next());
                client.sendCommand("abc");
                // 23 bytes are the 20-byte header (int, int, int, long) plus the 3 bytes of "abc";
                // readFully blocks until all of them have arrived.
                byte[] packet = new byte[23];
                new DataInputStream(peer.getInputStream()).readFully(packet);
                ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
                assertEquals(0x20189618, b.getInt());
                assertEquals(3, b.getInt());
                assertEquals(0, b.getInt());
                assertEquals(0L, b.getLong());
                assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), new byte[] {b.get(), b.get(), b.get()});
                client.closeSocket();
                // read() gives -1 only at end of stream, which proves that closeSocket really
                // closed the TCP connection.
                assertTrue(peer.getInputStream().read() < 0);
            }
            client.quitSafely();
        }
    }

    @Test
    public void peerClosingIsReportedOnceAsReadStage() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder recorder = new Recorder();
            SocketClientThread client = new SocketClientThread("127.0.0.1", server.getLocalPort(), recorder);
            client.start();
            // The peer is accepted and closed at once, so the client's read sees end of stream and
            // should report stage 3.
            server.accept().close();
            assertEquals("connected", recorder.next());
            assertEquals(3, recorder.next());
            // Nothing more may arrive within one second, so the closed peer is reported exactly
            // once.
            assertNull(recorder.events.poll(1, TimeUnit.SECONDS));
            client.quitSafely();
        }
    }

    @Test
    public void refusedConnectionReportsFinishConnectStage() throws Exception {
        int port;
        // The socket is bound and then closed to obtain a port with no listener, so the connect is
        // refused and stage 2 is expected.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Recorder recorder = new Recorder();
        SocketClientThread client = new SocketClientThread("127.0.0.1", port, recorder);
        client.start();
        assertEquals(2, recorder.next());
        client.quitSafely();
    }
}
