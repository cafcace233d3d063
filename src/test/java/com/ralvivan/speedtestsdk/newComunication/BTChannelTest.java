/*
 * Runs BTChannel over Robolectric's Bluetooth socket, with a ModulePeer reading what the app
 * writes and feeding replies back. One case connects through connectBlueTooth and tries each send
 * mode: writeSync, writeAndRve, and readOnly with writeOnly. The other builds the channel from an
 * already connected socket. It checks that junk bytes and a damaged frame are skipped, and that
 * closing the feed reports the lost link. BTChannel is used only through static methods, so
 * tearDown stops its receive thread and disconnects after every test.
 */
package com.ralvivan.speedtestsdk.newComunication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.speedtestsdk.standin.ModulePeer;
import com.ralvivan.support.openapi.BlueToothOperApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BTChannelTest {
    private static final String MAC = "00:11:22:33:44:55";

    private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private ShadowBluetoothSocket socket;
    private ModulePeer box;

    /** The socket Robolectric hands out for the device, with the box on its far end. */
    private BluetoothSocket boxSocket() throws Exception {
        // The streams cross: the peer reads the app's writes from the output sink and writes its
        // replies into the input feeder.
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket = shadowOf(s);
        box = new ModulePeer(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        box.start();
        // The receive callback is static and is set again on every call; it keeps the raw frame
        // objects.
        BTChannel.setFromChannelRevCallBack((cmd, len, x, obj) -> frames.add((byte[]) obj));
        return s;
    }

    private byte[] next() throws InterruptedException {
        return frames.poll(5, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        BTChannel.stopRveThread();
        BTChannel.disconnectBlueTooth();
    }

    @Test(timeout = 30000)
    public void connectsAndCarriesFramesToTheBox() throws Exception {
        boxSocket();
        BTChannel.connectBlueTooth(MAC, new BlueToothOperApi.BTStateCallback() {
            public void onBlueToothConnecting() { states.add("connecting"); }
            public void onBlueToothConnected() { states.add("connected"); }
            public void onBlueToothDisconnected() { states.add("disconnected"); }
        });
        assertEquals("connecting", states.poll(5, TimeUnit.SECONDS));
        assertEquals("connected", states.poll(5, TimeUnit.SECONDS));

        byte[] reply = BTChannel.writeSync(NewCommandGenerator.SuperModulPowerOn.genCmd(), 3000);
        // writeSync returns the reply frame itself, and byte 9 of that reply must be 0x10.
        assertEquals(0x10, reply[9]);

        // Replies from writeAndRve go to the static callback. Index 7 of each frame holds the
        // command byte, the same byte BoxLink.sent matches on.
        BTChannel.writeAndRve(NewCommandGenerator.GetVersionAndRegion.genCmd(), 1000);
        assertEquals((byte) 0xa9, next()[7]);
        assertEquals((byte) 0xe1, next()[7]);// idle past the timeout

        // readOnly listens for 3000 ms and writeOnly only sends, so the 0xec reply to the trigger
        // must come through the read started first; stopReadOnly ends that read.
        BTChannel.readOnly(3000);
        BTChannel.writeOnly(NewCommandGenerator.BarCodeTrigger.genCmd());
        assertEquals((byte) 0xec, next()[7]);
        BTChannel.stopReadOnly();

        BTChannel.disconnectBlueTooth();
        assertEquals("disconnected", states.poll(5, TimeUnit.SECONDS));
    }

    @Test(timeout = 30000)
    public void socketChannelDropsBadFramesAndReportsALostLink() throws Exception {
        BluetoothSocket s = boxSocket();
        s.connect();
        BTChannel.createBtSocketChannel(s, () -> states.add("socket lost"));
        BTChannel.writeAndRve(NewCommandGenerator.BarCodeTrigger.genCmd(), -1);
        assertEquals((byte) 0xec, next()[7]);

        // Byte 8 of an otherwise well-formed frame is overwritten with 2. Of the three sends, only
        // the good frame with command 0x3e may reach the callback.
        byte[] bad = ModulePeer.frame(2, 1, 3, 0x5b, new byte[]{1});
        bad[8] = 2;
        byte[] good = ModulePeer.frame(2, 1, 3, 0x3e, new byte[]{1, 2});
        box.send(new byte[]{0x00, (byte) 0xee});
        box.send(bad);
        box.send(good);
        assertEquals((byte) 0x3e, next()[7]);

        // Closing the feeder ends the app's input stream, which must fire the lost-link callback
        // given to createBtSocketChannel.
        socket.getInputStreamFeeder().close();
        assertEquals("socket lost", states.poll(5, TimeUnit.SECONDS));
    }
}
