/*
 * Checks frame building and parsing without any connection. Generated command frames must pass
 * Utils.CheckSUM and carry their own length. ProtocolFactory must choose a parser class from a
 * frame's family and variant. Parsers must turn JSON replies into callback values. Test frames
 * come from ModulePeer.frame and go straight into onNotify. Each callback is appended to got, and
 * the assertions read it by arrival order.
 */
package com.ralvivan.speedtestsdk.newProtocols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.CommandGeneratorM2PBox;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.ProtocoM2pBox;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.ProtocolM2pBox_FFGuizhou;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.ProtocolM2pBox_ShangHai;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolFunctionRegister;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolSpeedTestBT113Ver1;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.speedtestsdk.standin.ModulePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /**
     * Each entry holds what, arg1, arg2 and obj in that order, so got.get(n)[1] is arg1 of the
     * n-th callback. The list is per test instance and starts empty in each test.
     */
    private final List<Object[]> got = new ArrayList<>();
    private final ProToManagerCallback cb = new ProToManagerCallback() {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            got.add(new Object[]{what, arg1, arg2, obj});
        }
    };

    /**
     * Builds a frame with 0 in ModulePeer.frame's second argument and the UTF-8 bytes of text as
     * payload. An empty text gives a frame with an empty payload, which is enough for the factory
     * tests.
     */
    private static byte[] json(int family, int variant, int cmd, String text) {
        return ModulePeer.frame(family, 0, variant, cmd, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Mimics a connection delivering a received frame: byte 7 goes in as the first argument, the
     * whole frame length as the second, and the frame itself as the object.
     */
    private void feed(ProtocolSpeedTest p, byte[] f) {
        p.onNotify(f[7], f.length, 0, f);
    }

    @Test
    public void everyGeneratorBuildsFramesWithAGoodChecksum() {
        List<byte[]> frames = new ArrayList<>();
        // Every enum constant is built through its no-argument genCmd. The builders that take a
        // JSON parameter follow, so frames with payloads are covered too.
        for (NewCommandGenerator g : NewCommandGenerator.values()) frames.add(g.genCmd());
        frames.add(NewCommandGenerator.SetNetworkParamOrder.genCmd("{\"param\":{\"networkMode\":\"0xC2\"}}"));
        frames.add(CommandGeneratorM2p.GenStartTestOrder("{\"param\":{\"url\":\"http:\\/\\/x\"}}"));
        frames.add(CommandGeneratorM2p.GenStopSpeetTestOrder());
        frames.add(CommandGeneratorM2PBox.GenSetSleepTimeOrder("{\"param\":{\"time\":5}}"));
        for (byte[] f : frames) {
            assertTrue(Utils.CheckSUM(f));
            // Bytes 5 and 6, read big-endian, must equal the whole frame length. For example, a
            // 300-byte frame has f[5] = 1 and f[6] = 44.
            assertEquals(f.length, ((f[5] & 0xff) << 8) | (f[6] & 0xff));
        }
        byte[] bad = frames.get(0).clone();
        // Changing a single byte must make the check fail, which shows CheckSUM really depends on
        // the content.
        bad[7]++;
        assertTrue(!Utils.CheckSUM(bad));
    }

    @Test
    public void factoryPicksTheParserOfEachFamily() {
        // Family 2 selects the BT113 parser. Family 5 selects by variant: 3, 4 and 6 map to three
        // different box parsers.
        assertTrue(ProtocolFactory.getSpeedTestProtocol(json(2, 3, 0x0c, "")) instanceof ProtocolSpeedTestBT113Ver1);
        assertTrue(ProtocolFactory.getSpeedTestProtocol(json(5, 3, 0x0c, "")) instanceof ProtocoM2pBox);
        assertTrue(ProtocolFactory.getSpeedTestProtocol(json(5, 4, 0x0c, "")) instanceof ProtocolM2pBox_ShangHai);
        assertTrue(ProtocolFactory.getSpeedTestProtocol(json(5, 6, 0x0c, "")) instanceof ProtocolM2pBox_FFGuizhou);
    }

    @Test
    public void speedTestProtocolHandsEachFamilyToItsParser() {
        ProtocolSpeedTest p = new ProtocolSpeedTest(cb);
        // Families 3, 5 and 6 go through one ProtocolSpeedTest. Each family uses its own JSON
        // keys; family 6 writes "teststate" in lower case.
        feed(p, json(3, 0, 0x0c, "{\"param\":{\"testState\":1,\"result\":{\"downAvgSpeed\":\"937608\"}}}"));
        feed(p, json(5, 3, 0xa9, "{\"param\":{\"regionNo\":\"310000\",\"ver\":\"2.1\",\"mac\":\"AA:BB\"}}"));
        feed(p, json(6, 0, 0x0c, "{\"param\":{\"teststate\":2,\"zjresult\":\"zj-ok\"}}"));
        // A non-frame notification with a null object is expected to come out unchanged as the
        // fourth callback, with what = 180.
        p.onNotify(180, 0, 0, null);

        assertEquals(1, got.get(0)[1]);
        assertEquals("937608", ((SpeedTestResultBean) got.get(0)[3]).getDownAvgSpeed());
        // The regionNo string "310000" reaches the callback as the integer arg1.
        assertEquals(310000, got.get(1)[1]);
        assertEquals("AA:BB", ((SuperMRveResultCeil.MySpeedModuleProperty) got.get(1)[3]).getSpeedModuleMac());
        SpeedTestResultBean zj = (SpeedTestResultBean) got.get(2)[3];
        assertEquals(2, zj.getTestState());
        // The family-6 "zjresult" text ends up as speedResult once translated to the API result.
        assertEquals("zj-ok", zj.translateToApiSpeedTestResult(zj).speedResult);
        assertEquals(180, got.get(3)[0]);
    }

    @Test
    public void bt113ParsersTurnRepliesIntoValues() {
        // Built with a null argument; the callback is set afterwards through
        // setFromProtocolRevCallback.
        ProtocolSpeedTestBT113Ver1 p = new ProtocolSpeedTestBT113Ver1(null);
        p.setFromProtocolRevCallback(cb);
        byte[] f = json(2, 3, 0x0c, "{\"param\":{\"testState\":3,\"result\":{\"currentSpeed\":\"88\"}}}");
        p.onNotify(f[7], f.length, 0, f);
        assertEquals(3, got.get(0)[1]);
        assertEquals("88", ((SpeedTestResultBean) got.get(0)[3]).getCurrentSpeed());

        // Read as one big-endian number, the nine payload bytes give 0x012C = 256 + 44 = 300, the
        // value asserted next.
        byte[] code = ModulePeer.frame(2, 1, 3, 0xed, new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 0x2c});
        assertEquals(300L, new ProtocolFunctionRegister().analysisAndReturn(code));
    }
}
