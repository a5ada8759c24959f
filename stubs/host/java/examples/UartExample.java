package examples;

import com.zentalia.uart.socket.SocketClientThread;
import com.zentalia.uart.socket.SocketListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.speaker.SpeakerSocketStandIn;

/**
 * The UART library's example (README: mvn -q test -Dtest=UartExample): connects to the speaker
 * stand-in's TCP port, sends two commands, prints the replies and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UartExample {

    @Test
    public void run() throws Exception {
        try (SpeakerSocketStandIn speaker = new SpeakerSocketStandIn()) {
            CountDownLatch connected = new CountDownLatch(1);
            CountDownLatch replies = new CountDownLatch(2);
            SocketClientThread client = new SocketClientThread("127.0.0.1", speaker.getPort(), new SocketListener() {
                @Override
                public void onConnected(SocketClientThread thread) {
                    System.out.println("connected to 127.0.0.1:" + speaker.getPort());
                    connected.countDown();
                }

                @Override
                public void onData(byte[] data) {
                    int length = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
                    System.out.println("reply: " + new String(data, 20, length, StandardCharsets.UTF_8));
                    replies.countDown();
                }

                @Override
                public void onError(Exception e, int stage) {
                    System.out.println("error at stage " + stage + ": " + e);
                    connected.countDown();
                }
            });
            client.start();
            connected.await(10, TimeUnit.SECONDS);
            for (String command : new String[] {"VOL:30", "MUTE:1"}) {
                System.out.println("send: " + command);
                client.sendCommand(command);
                Thread.sleep(200);
            }
            replies.await(10, TimeUnit.SECONDS);
            client.closeSocket();
            client.quitSafely();
            System.out.println("closed");
        }
    }
}
