package com.ralvivan.support.lpc.lc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LcCsTest {

    @Test(timeout = 30000)
    public void aServerAndAClientExchangeMessages() throws Exception {
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        final LcCs.LcServerBase[] server = new LcCs.LcServerBase[1];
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
        assertEquals("accepted 0", events.poll(5, TimeUnit.SECONDS));
        client.send("hello".getBytes());
        assertEquals("0: hello", events.poll(5, TimeUnit.SECONDS));
        assertEquals("client: re hello", events.poll(5, TimeUnit.SECONDS));
        client.uninit();
        assertEquals("left 0", events.poll(5, TimeUnit.SECONDS));
        server[0].uninit();
    }
}
