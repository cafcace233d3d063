package com.ralvivan.support.transmit;

import java.io.IOException;

/**
 * A link that carries whole 0xdd … 0xee 0xff frames.
 */
public interface ITransmissionChannel {

    /** Receives the frames of readAsync; an error or a timeout ends it. */
    interface FrameReceiver {
        void onReceive(byte[] frame);

        void onErrorReport(Exception e);
    }

    /** Prepares the link (for Bluetooth: the RFCOMM socket). */
    void create() throws IOException;

    void connect() throws IOException;

    void disconnect();

    boolean isConnected();

    /** Drops frames not read yet, then sends. */
    void write(byte[] data) throws IOException;

    /** Sends and keeps the frames not read yet. */
    void writeNoClear(byte[] data) throws IOException;

    /** The next whole frame, or null after timeout ms; a negative timeout waits without limit. */
    byte[] read(long timeout) throws IOException, InterruptedException;

    /** Hands each frame to the receiver on a thread of its own until stopReadAsync. */
    void readAsync(long timeout, FrameReceiver receiver) throws IOException;

    void stopReadAsync();

    void registerIoHandler(IoHandler handler);

    void unregisterIoHandler(IoHandler handler);
}
