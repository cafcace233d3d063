/*
 * Checks both TCP link directions against a ModulePeer on a loopback socket. TcpSocketClient dials
 * a local listener, and TcpSocketServer accepts a socket the test opens. In each direction, a
 * frame the app writes must reach the peer unchanged, and the peer's reply must come back whole
 * through the IConnectionServerCallback. Closing the peer's side must then raise command 180.
 * Every callback is queued in got and read in arrival order.
 */
package com.ralvivan.speedtestsdk.Connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketServer;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;
import com.ralvivan.speedtestsdk.standin.ModulePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpLinksTest {

    private final LinkedBlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
    /**
     * Each callback is stored as {cmd, len, obj}; its third argument is dropped.
     */
    private final IConnectionServerCallback cb = (cmd, len, x, obj) -> got.add(new Object[]{cmd, len, obj});
    // Longer than the 64-byte reads, so the splitter has to join chunks.
    private final byte[] order = CommandGeneratorM2p.GenStartTestOrder(
            "{\"param\":{\"url\":\"http://127.0.0.1/speed\",\"openThreadNumber\":5,\"testTime\":20}}");

    /** The next callback, letting the main looper run TcpSocketClient's Handler meanwhile. */
    private Object[] next() throws InterruptedException {
        // Gives up after 100 rounds of about 50 ms each, roughly five seconds, and returns null. A
        // missing callback then fails at the caller's indexing instead of hanging.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] o = got.poll(50, TimeUnit.MILLISECONDS);
            if (o != null) return o;
        }
        return null;
    }

    @Test(timeout = 30000)
    public void clientConnectsToTheBoxAndGetsWholeFrames() throws Exception {
        // Backlog 1 on the loopback address. The five-second accept timeout makes a client that
        // never dials fail instead of blocking.
        try (ServerSocket boxPort = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            boxPort.setSoTimeout(5000);
            // Set before the client is built, and cleared in finally so the value does not reach
            // later tests.
            System.setProperty("speedtestsdk.box.host", "127.0.0.1");
            TcpSocketClient client = new TcpSocketClient(cb, boxPort.getLocalPort());
            Socket s = boxPort.accept();
            ModulePeer box = new ModulePeer(s.getInputStream(), s.getOutputStream());
            box.start();
            while (!TcpSocketClient.rvetheadflaglive) {// the Handler has started the reader
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            client.write(order);
            // Arrays.compare returns 0 only for equal contents, so the frame must arrive byte for
            // byte.
            assertEquals(0, Arrays.compare(order, box.received.poll(5, TimeUnit.SECONDS)));
            Object[] reply = next();
            assertEquals(0x0c, reply[0]);
            // The reported length must equal the whole frame's length, which holds only when the
            // 64-byte chunks were joined into one frame.
            assertEquals(order.length, reply[1]);
            s.close();// the box ends the link
            assertEquals(180, next()[0]);
            client.disconnectRemoteDevice();
        } finally {
            System.clearProperty("speedtestsdk.box.host");
        }
    }

    @Test(timeout = 30000)
    public void serverAcceptsTheModuleAndGetsWholeFrames() throws Exception {
        // A free port number is found by binding port 0 and releasing it, so the server can bind
        // the same number afterwards.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        TcpSocketServer.host = "127.0.0.1";
        TcpSocketServer server = new TcpSocketServer(cb, port);
        // Before connectRemoteDevice there is no connected peer, and write must return false.
        assertEquals(false, server.write(order));
        // Called with null; after it, the test connects to the port as the module.
        server.connectRemoteDevice(null);
        try (Socket s = new Socket("127.0.0.1", port)) {
            ModulePeer module = new ModulePeer(s.getInputStream(), s.getOutputStream());
            module.start();
            // The callback reports this command as the signed byte, so 0xa9 arrives as -87 and is
            // compared as (int)(byte)0xa9; 0x0c is positive either way.
            module.send(ModulePeer.frame(3, 0, 0, 0xa9, "{\"param\":{\"regionNo\":\"310000\"}}".getBytes()));
            assertEquals((int) (byte) 0xa9, next()[0]);

            server.write(order);
            assertEquals(0, Arrays.compare(order, module.received.poll(5, TimeUnit.SECONDS)));
            assertEquals(0x0c, next()[0]);
        }
        // Leaving the try closes the module's socket, which must produce command 180.
        assertEquals(180, next()[0]);
        server.disconnectRemoteDevice();
        // After disconnect, nothing more may be reported within 200 ms.
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
    }
}
