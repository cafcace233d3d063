/*
 * Exercises LcCs's local server and client over a name unique to the process. The first test sends
 * a message and gets a prefixed echo back. The second test checks two ways a client ends: uninit
 * while its callback is blocked in a send, and the server going away under a client that stays
 * connected.
 */
package com.ralvivan.support.lpc.lc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LcCsTest {

    @Test(timeout = 30000)
    public void aServerAndAClientExchangeMessages() throws Exception {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // One-slot array, so the anonymous callback can reach the server that is assigned after
        // construction.
        final LcCs.LcServerBase[] server = new LcCs.LcServerBase[1];
        // Adding the process id keeps the name apart from other test processes.
        String name = "LcCsTest" + ProcessHandle.current().pid();
        server[0] = new LcCs.LcServerBase(name, 10, new LcCs.LcServerBase.StatesCallBack() {
            public void onNewClientAccepted(int id) {
                events.add("accepted " + id);
            }

            public void onClientLeaving(int id) {
                events.add("left " + id);
            }

            public void onAcceptingError(Exception e) {
                events.add("error " + e);
            }

            // Replies from inside the receive callback with the data prefixed by "re ", which the
            // client must receive.
            public void onNewDataReceivedFromClient(int clientId, byte[] data) {
                events.add(clientId + ": " + new String(data));
                try {
                    server[0].send(clientId, ("re " + new String(data)).getBytes());
                } catch (Exception e) {
                    events.add("send " + e);
                }
            }
        });
        server[0].init();
        LcCs.LcClientBase client = LcCs.LcClientBase.newInstance(name, new LcCs.LcClientBase.StatesCallBack() {
            public void onNewDataReceived(byte[] newDataBytes) {
                events.add("client: " + new String(newDataBytes));
            }

            public void onExceptionOccured(Exception exception) {
                events.add("client error " + exception);
            }
        });
        client.init();
        // The first accepted client gets id 0.
        assertEquals("accepted 0", events.poll(5, TimeUnit.SECONDS));
        client.send("hello".getBytes());
        assertEquals("0: hello", events.poll(5, TimeUnit.SECONDS));
        assertEquals("client: re hello", events.poll(5, TimeUnit.SECONDS));
        client.uninit();
        // Uninit on the client side must be seen by the server as client 0 leaving.
        assertEquals("left 0", events.poll(5, TimeUnit.SECONDS));
        server[0].uninit();
    }

    @Test(timeout = 30000)
    public void aClientEndsWhenItsCallbackSendsDuringUninitAndWhenTheServerLeaves() throws Exception {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        final LcCs.LcServerBase[] server = new LcCs.LcServerBase[1];
        // A different name from the first test, so the two servers never share one.
        String name = "LcCsEnd" + ProcessHandle.current().pid();
        server[0] = new LcCs.LcServerBase(name, 10, new LcCs.LcServerBase.StatesCallBack() {
            public void onNewClientAccepted(int id) { }
            public void onClientLeaving(int id) { }
            public void onAcceptingError(Exception e) { }
            public void onNewDataReceivedFromClient(int clientId, byte[] data) {
                try {
                    // This server echoes data back unchanged.
                    server[0].send(clientId, data);
                } catch (Exception e) {
                    events.add("send " + e);
                }
            }
        });
        server[0].init();
        LcCs.LcClientBase stays = LcCs.LcClientBase.newInstance(name, new LcCs.LcClientBase.StatesCallBack() {
            public void onNewDataReceived(byte[] newDataBytes) { }
            public void onExceptionOccured(Exception exception) {
                events.add("error " + exception);
            }
        });
        stays.init();
        final AtomicBoolean release = new AtomicBoolean();
        final LcCs.LcClientBase[] answering = new LcCs.LcClientBase[1];
        // When the echo arrives, this callback blocks until release is set, then sends again. By
        // then uninit may have closed the client, so an IOException is recorded as "closed" rather
        // than thrown.
        answering[0] = LcCs.LcClientBase.newInstance(name, new LcCs.LcClientBase.StatesCallBack() {
            public void onNewDataReceived(byte[] newDataBytes) {
                events.add("echo");
                while (!release.get()) Thread.onSpinWait();
                try {
                    answering[0].send("again".getBytes());
                } catch (IOException e) {
                    events.add("closed");
                }
            }
            public void onExceptionOccured(Exception exception) { }
        });
        answering[0].init();
        answering[0].send("hi".getBytes());
        assertEquals("echo", events.poll(5, TimeUnit.SECONDS));
        // uninit runs on a daemon thread while the callback is still blocked. The 300 ms pause
        // lets it start before release. The thread must then finish within 5 s and leave the
        // client disconnected.
        Thread closing = new Thread(answering[0]::uninit);
        closing.setDaemon(true);
        closing.start();
        Thread.sleep(300);
        release.set(true);
        closing.join(5000);
        assertFalse(closing.isAlive());
        assertFalse(answering[0].isConnecting());

        server[0].uninit();
        // Events that are not errors, such as "closed", are skipped. The first error must be the
        // EOFException the remaining client gets when the server shuts down.
        String event;
        while ((event = events.poll(5, TimeUnit.SECONDS)) != null && !event.startsWith("error")) ;
        assertEquals("error java.io.EOFException", event);
        // The client may still report connecting briefly after the error, so the test waits up to
        // 5 s.
        for (int i = 0; i < 50 && stays.isConnecting(); i++) Thread.sleep(100);
        assertFalse(stays.isConnecting());
    }
}
