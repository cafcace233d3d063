package com.ralvivan.speedtestsdk.newManagers;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.standin.BoxPeer;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** BTChannel opened on Robolectric's Bluetooth socket with the box stand-in on its far end. */
final class BoxLink {
    private static InputStream sink;

    static BoxPeer open() throws Exception {
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket socket = shadowOf(s);
        sink = socket.getOutputStreamSink();
        BoxPeer box = new BoxPeer(sink, socket.getInputStreamFeeder());
        box.start();
        s.connect();
        BTChannel.createBtSocketChannel(s, () -> { });
        return box;
    }

    /** The box stops reading, so what the PDA sends next fails. */
    static void drop() throws IOException {
        sink.close();
    }

    static void close() {
        BTChannel.stopRveThread();
        BTChannel.disconnectBlueTooth();
    }

    /** The next report; managers end their receive thread just after reporting, so wait for that. */
    static <T> T next(BlockingQueue<T> q) throws InterruptedException {
        T t = q.poll(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        return t;
    }

    /** The command byte of the next frame the box receives with that command. */
    static byte[] sent(BoxPeer box, int command) throws InterruptedException {
        byte[] f;
        while ((f = box.received.poll(5, TimeUnit.SECONDS)) != null && (f[7] & 0xff) != command) ;
        return f;
    }
}
