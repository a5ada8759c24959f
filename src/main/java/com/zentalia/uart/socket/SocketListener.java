/*
 * The callbacks a SocketClientThread reports to: the connection made, the bytes of each read, and
 * each failure tagged with its stage.
 */
package com.zentalia.uart.socket;

/**
 * Receives what happens on a {@link SocketClientThread}. Called from the connection's select
 * loop thread, not from the main thread.
 */
public interface SocketListener {
    void onConnected(SocketClientThread thread);

    /** The bytes of one read. */
    void onData(byte[] data);

    /** stage: 1 channel or selector setup, 2 finishConnect, 3 read. */
    void onError(Exception e, int stage);
}
