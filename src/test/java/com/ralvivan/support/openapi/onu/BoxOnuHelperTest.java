package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.speedtestsdk.standin.BoxPeer;
import com.ralvivan.support.newonu.ZteOnuStandIn;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * The ONU job on the Bluetooth test box: power, the ONU's command line and its configuration go
 * through the box stand-in to a type A ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoxOnuHelperTest.ShadowBoxDevice.class)
public class BoxOnuHelperTest {
    /**
     * Static so that the shadow, which Robolectric creates, can reach the current test's ONU. It
     * must be set before the helper opens a socket.
     */
    private static ZteOnuStandIn onu;

    /** Puts the box stand-in, with the ONU on its port, at the far end of each RFCOMM socket. */
    @Implements(BluetoothDevice.class)
    public static class ShadowBoxDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            // The socket's output sink and input feeder go to BoxPeer, so what the app writes
            // reaches the box and the box's replies come back as the app's input.
            BoxPeer box = new BoxPeer(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            box.onu = onu;
            // The peer is started before the socket is returned, so it is already running when the
            // app first writes.
            box.start();
            return socket;
        }
    }

    @Test(timeout = 60000)
    public void gponLoidSetThroughTheBoxReadsBack() throws Exception {
        onu = new ZteOnuStandIn(false);
        try {
            // The shadow serves any address, so this MAC only names the device.
            ONUHelper helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.Box113, "00:11:22:33:44:55");
            assertTrue(helper.powerOn());
            assertTrue(helper.createChannel());
            assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
            assertTrue(helper.getConfigure().setLoidAuthInfo(new LoidAuthInfo("loid1", "pwd1")));
            LoidAuthInfo loid = helper.getConfigure().getLoidAuthInfo();
            assertEquals("loid1", loid.getLoid());
            assertEquals("pwd1", loid.getPassword());
            assertTrue(helper.powerOff());
        } finally {
            onu.close();
        }
    }
}
