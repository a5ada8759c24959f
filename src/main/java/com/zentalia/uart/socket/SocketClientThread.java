/*
 * Keeps one non-blocking TCP connection to host:port and reports events to a SocketListener. Once
 * the thread's looper is ready, a task on its Handler opens the channel, starts connecting and
 * registers it with a Selector. It then hands selectLoop to a shared thread pool, which finishes
 * the connect and reads incoming bytes. Writes from sendCommand and shutdown from closeSocket are
 * posted to the same Handler, so they run one at a time on this thread. The volatile running flag,
 * set true at setup and false by closeSocket, ends selectLoop. Listener errors carry a stage code:
 * 1 setup, 2 connect, 3 read.
 */
package com.zentalia.uart.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.zentalia.uart.utils.ByteUtils;
import com.zentalia.uart.utils.ThreadUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.io.EOFException;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketClientThread extends HandlerThread {
    /**
     * Shared by all instances; a cached pool gives each selectLoop its own thread, since the loop
     * holds its thread until running turns false.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private Selector selector;
    private Handler handler;
    private SocketChannel channel;
    private String host = "";
    /**
     * Default only; the constructor always overwrites it.
     */
    private int port = 8899;
    SocketListener listener = null;
    /**
     * Written on the Handler thread and read by the pool thread in selectLoop, hence volatile.
     */
    private volatile boolean running = true;
    private String logPrefix() {
        return "[Thread ID " + Thread.currentThread().getId() + "] " + host + ":"+port+"  ";
    }

    /**
     * Nothing connects until start() runs the thread and its looper is prepared.
     */
    public SocketClientThread(String host, int port, SocketListener listener) {
        super("SocketClientThread");
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // Bound to this thread's looper; until it is set, writeBuffer and closeSocket return
        // without doing anything.
        handler = new Handler(Looper.myLooper());
        if(handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // running must be true before selectLoop starts, or the loop would exit on its
                // first check.
                setRunning(true);
                try {
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    // A non-blocking connect returns at once; completion is handled in selectLoop
                    // when the key becomes connectable.
                    channel.connect(new InetSocketAddress(host, port));

                    selector = Selector.open();
                    // Interest in both connect and read from the start; selectLoop tests
                    // isConnectable before isReadable for each key.
                    channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_CONNECT);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Code 1: setup failed and selectLoop is never started.
                        listener.onError(e, 1);
                    }
                    Log.e("UartPresenter", logPrefix() +
                            "initialization IOException: " + e.getLocalizedMessage());
                    return;
                }

                // select blocks, so the loop runs off the Handler thread, leaving it free for
                // writes and closes.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        selectLoop();
                    }
                });
            }
        });
    }

    private void selectLoop() {
        // closeSocket nulls the field on the Handler thread; the loop keeps the one it started with.
        final Selector selector = this.selector;
        int n = 0;
        while (isRunning()) {
            try {
                // Waits up to 2000 ms and returns 0 on timeout, which takes the short sleep below
                // and loops again.
                n = selector.select(2000);
            } catch (IOException | ClosedSelectorException e) {
                e.printStackTrace();
                Log.e("UartPresenter", logPrefix() + "Selector.select IOException:" + e.getLocalizedMessage());
                // closeSocket only posts the shutdown; running stays true until the Handler runs
                // it, so the loop may go round again before it stops.
                closeSocket();
                ThreadUtils.sleep(6);
                n = 0;
            }
            if (n <= 0) {
                ThreadUtils.sleep(6);
                continue;
            }

            Set<SelectionKey> keys = selector.selectedKeys();
            if (!isRunning() || keys == null) {
                ThreadUtils.sleep(6);
                continue;
            }
            Iterator<SelectionKey> it = keys.iterator();
            while (isRunning() && it.hasNext()) {
                SelectionKey key = it.next();
                // The key must leave the selected set, or the next select would report it again.
                it.remove();
                SocketChannel s = (SocketChannel) key.channel();
                if (!isRunning()) {
                    break;
                }
                if (key.isConnectable()) {
                    // finishConnect completes the pending connect; onConnected receives this
                    // instance.
                    if (s.isConnectionPending()) {
                        try {
                            s.finishConnect();
                            Log.i("UartPresenter", logPrefix() + "connectionSuccessful");
                            if (listener != null) {
                                listener.onConnected(this);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e, 2);
                            }
                            Log.e("UartPresenter", logPrefix() +
                                    "finishConnect IOException:" + e.getLocalizedMessage());
                            closeSocket();
                            ThreadUtils.sleep(6);
                            continue;
                        }
                    } else {
                        // A connectable key with no pending connect is treated as a failure: the
                        // socket is closed without a listener call.
                        Log.e("UartPresenter", logPrefix() + "isConnectionPending = false");
                        closeSocket();
                        ThreadUtils.sleep(6);
                        continue;
                    }
                } else if (!isRunning()) {
                    break;
                } else if (key.isReadable()) {
                    // A fresh 256-byte buffer for each read. onData receives the r bytes read.
                    ByteBuffer b = ByteBuffer.wrap(new byte[256]);
                    int r = 0;
                    try {
                        // r is the count read, at most 256; a 600-byte message reaches onData in
                        // several pieces, e.g. 256, 256 and 88.
                        r = s.read(b);
                    } catch (IOException e) {
                        // After a read error r stays 0, so neither branch below runs.
                        e.printStackTrace();
                        Log.e("UartPresenter", logPrefix() +
                                "SocketChannel.read() IOException:" + e.getLocalizedMessage());
                        if (listener != null) {
                            listener.onError(e, 3);
                        }
                        closeSocket();
                        ThreadUtils.sleep(6);
                    }
                    // r is -1 at end of stream: the peer closed, so the key is dropped, the
                    // channel closed and the read stage reports it. 0 means nothing was read.
                    if (r < 0) {
                        key.cancel();
                        if (listener != null) {
                            listener.onError(new EOFException("closed by peer"), 3);
                        }
                        closeSocket();
                    }
                    if (r > 0 && listener != null) {
                        // copyOf trims to r bytes, so a 10-byte read yields a 10-byte array.
                        listener.onData(Arrays.copyOf(b.array(), r));
                    }
                    ((Buffer) b).clear();
                }
            }
        }
        Log.i("UartPresenter", logPrefix() + "finished");
    }

    private void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * Frames cmdString as a 20-byte header plus its bytes and queues it for writing. The command
     * must encode to at most 236 bytes to fit the 256-byte array; a longer one throws
     * ArrayIndexOutOfBoundsException in the copy loop.
     */
    public synchronized void sendCommand(String cmdString) {
        // The length counts encoded bytes, not characters.
        int bodyLength = cmdString.getBytes().length;

        // 20-byte header followed by the command bytes
        byte[] bytes = new byte[256];
        int code = (int) ByteUtils.toLong(0x20189618);
        int bodyLen = (int) ByteUtils.toLong(bodyLength);
        int packId = (int) ByteUtils.toLong(0x00000000);
        // Header layout: code at offset 0, body length at 4, pack id 0 at 8, then zeros through
        // offset 19.
        ByteUtils.writeInt(bytes, 0, code);
        ByteUtils.writeInt(bytes, 4, bodyLen);
        ByteUtils.writeInt(bytes, 8, packId);
        for (int i = 12; i < 20; i++) {
            bytes[i] = (byte) 0;
        }

        byte[] byteArray = cmdString.getBytes();
        for (int i = 0; i < byteArray.length; i++) {
            bytes[i + 20] = byteArray[i];
        }
        // For "AB", packetLength is 22 and only bytes 0 to 21 are sent.
        int packetLength = 20 + byteArray.length;
        char[] chars = new char[packetLength];
        for (int i = 0; i < packetLength; i++) {
            chars[i] = (char) bytes[i];
        }

        // wrap with offset 0 and length packetLength sets the limit there, so the write covers
        // only the packet, not the unused tail.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 0, packetLength);
        this.writeBuffer(byteBuffer);
    }

    /**
     * Runs the write on the Handler thread, which also runs closeSocket, so a write never overlaps
     * a close. If the thread is not running or the channel is not connected, the data is dropped.
     */
    private void writeBuffer(final ByteBuffer buffer) {
        if(handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning() && selector != null && channel != null && channel.isConnected()) {
                    try {
                        channel.write(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("UartPresenter", logPrefix() +
                                "SocketChannel.write() IOException:" + e.getLocalizedMessage());
                    } finally {
                        ((Buffer) buffer).clear();
                    }
                }
            }
        });

    }

    /**
     * Posts the shutdown to the Handler thread; it may be called from any thread, including
     * selectLoop, and does nothing before the looper is prepared.
     */
    public synchronized void closeSocket() {
        if(handler == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag first stops selectLoop at its next check and makes writes
                // posted after this point drop their data.
                setRunning(false);
                Log.i("UartPresenter", logPrefix() + "closeSocket");
                try {
                    // 关闭多路复用器，多路复用器被关闭之后所有注册在上面的Channel和Pipe等资源都会被注销
                    if (selector != null) {
                        selector.close();
                        selector = null;
                    }
                    if (channel != null) {
                        Socket socket = channel.socket();
                        // Each direction is shut down only if still open, then the socket itself
                        // is closed.
                        if (socket != null && !socket.isClosed() && socket.isConnected()) {
                            if (!socket.isInputShutdown()) {
                                socket.shutdownInput();
                            }
                            if (!socket.isOutputShutdown()) {
                                socket.shutdownOutput();
                            }
                            socket.close();
                        }
                        channel.close();
                        channel = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("UartPresenter", logPrefix() + "closeSocket IOException:" + e.getLocalizedMessage());
                } finally {
                    System.gc();
                    // The finally block repeats the same steps; fields already nulled are skipped,
                    // so it only acts when an IOException cut the first pass short.
                    try {
                        if (selector != null) {
                            selector.close();
                            selector = null;
                        }
                        if (channel != null) {
                            Socket socket = channel.socket();
                            if (socket != null && !socket.isClosed() && socket.isConnected()) {
                                if (!socket.isInputShutdown()) {
                                    socket.shutdownInput();
                                }
                                if (!socket.isOutputShutdown()) {
                                    socket.shutdownOutput();
                                }
                                if (!socket.isClosed()) {
                                    socket.close();
                                }
                            }
                            channel.close();
                            channel = null;
                        }
                    } catch (IOException e) {
                        Log.e("UartPresenter", logPrefix() + "finally closeSocket IOException:" + e.getLocalizedMessage());
                    }
                }
            }
        });
    }
}
