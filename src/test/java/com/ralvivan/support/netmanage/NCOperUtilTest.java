package com.ralvivan.support.netmanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.EthernetDaemonStub;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.porting.TestBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** ST327V4: the network card, DHCP, PPPoE and static IP go to the Ethernet daemon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class NCOperUtilTest {
    private EthernetDaemonStub daemon;
    /**
     * Holds at most four notifications, and add throws IllegalStateException on a fifth, so a test
     * that triggers more than four must read some with next() in between.
     */
    private final BlockingQueue<int[]> notes = new ArrayBlockingQueue<>(4);
    private final IHandlerLikeNotify handler = new IHandlerLikeNotify() {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            // obj is dropped, so the tests compare only the three integers.
            notes.add(new int[]{what, arg1, arg2});
        }
    };

    @Before
    public void setUp() throws Exception {
        TestBoard.use("ST-P008");
        // The first argument is the configuration the stub returns on DHCP and the second is the
        // only PPPoE account it accepts, which is why the password "wrong" fails later.
        daemon = new EthernetDaemonStub(new InnerStNetCfgInfo("10.1.2.3", "255.255.255.0", "10.1.2.1", "10.1.2.1", ""),
                new InnerPPPoEAccount("bob", "pw1"));
    }

    @After
    public void tearDown() throws Exception {
        // The card is stopped while the stub still answers, then the stub is stopped, and the
        // board is released last.
        SystemOper.getInstance().stopNetcard();
        daemon.stop();
        TestBoard.release();
    }

    private int[] next() throws InterruptedException {
        // Returns null if nothing arrives within 20 seconds, so the test fails on
        // assertArrayEquals instead of hanging.
        return notes.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void pppoeDialAndStop() throws Exception {
        // The first dial returns false and reports its result later through the handler, while a
        // dial on a connection that is already up returns true at once.
        assertFalse(NCOperUtil.startPPPoEDial("bob", "pw1", handler));
        assertArrayEquals(new int[]{162, 0, 0}, next());
        assertEquals(SystemOper.PPPoEState.DialSuc, SystemOper.getInstance().getPPPoEState());
        assertTrue(NCOperUtil.startPPPoEDial("bob", "pw1", handler)); // already connected

        NCOperUtil.stopPPPoEDial();
        assertEquals(SystemOper.PPPoEState.NoDial, SystemOper.getInstance().getPPPoEState());

        NCOperUtil.startPPPoEDial("bob", "wrong", handler);
        // A refused password gives -1 in arg1 and the ordinal of EXIT_CONNECT_FAILED in arg2, so
        // reordering PppoeResult changes this expected value.
        assertArrayEquals(new int[]{162, -1, NCardManager.PppoeResult.EXIT_CONNECT_FAILED.ordinal()}, next());
    }

    @Test
    public void dhcpAndStaticIp() throws Exception {
        NCOperUtil.startDHCP(handler);
        assertArrayEquals(new int[]{163, 0, 0}, next());
        assertEquals("10.1.2.3", StNetMnger.getNCardProp().getIP());

        // staticIp answers at once with a StaticIpResult, while setStaticIP reports through the
        // handler.
        assertEquals(NCardManager.StaticIpResult.Success,
                NCardManager.staticIp("192.168.0.2", "255.255.255.0", "192.168.0.1", "114.114.114.114", null));
        StNetCfgInfo info = StNetMnger.getNCardProp();
        assertEquals("192.168.0.2", info.getIP());
        assertEquals("114.114.114.114", info.getDNS2()); // the code's default second DNS

        // The mask's last octet, 300, is out of range, so the change is refused with -1 and 257
        // and the address set by staticIp stays.
        NCOperUtil.setStaticIP(new StNetCfgInfo("192.168.0.3", "255.255.0.300", "", "", ""), handler);
        assertArrayEquals(new int[]{164, -1, 257}, next());
        assertEquals("192.168.0.2", StNetMnger.getNCardProp().getIP());
    }

    @Test
    public void cardOnAndOff() throws Exception {
        NCardManager.NCardEnable();
        assertTrue(StNetMnger.getNCardState());
        // A MAC written as six two-digit hex pairs with five separators is 17 characters.
        assertEquals(17, NCOperUtil.getEth0MacAddress().length());
        StNetMnger.disableNcard();
        assertFalse(StNetMnger.getNCardState());
        assertFalse(NCOperUtil.getNetcardInfo(new StNetCfgInfo()));
    }

    @Test
    public void cardThatCannotOpenIsReported() throws Exception {
        // The stub is stopped before the request, so startDHCP reports -1 with 512 through the
        // handler and does not throw.
        daemon.stop();
        NCOperUtil.startDHCP(handler);
        assertArrayEquals(new int[]{163, -1, 512}, next());
    }
}
