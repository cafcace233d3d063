/*
 * Pins down the frame checksum in Utils. Frames from the generator must verify, a one-bit flip
 * must not, and the checksum is the unsigned byte sum in two big-endian bytes.
 */
package com.ralvivan.speedtestsdk.Tool;

import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    @Test
    public void framesBuiltByTheGeneratorPassTheChecksumAndACorruptedOneFails() {
        byte[] frame = CommandGeneratorM2p.GenStartTestOrder("{\"param\":{\"time\":10}}");
        assertTrue(Utils.CheckSUM(frame));
        // Flips the low bit of byte 9, so the stored sum no longer matches.
        frame[9] ^= 0x01;
        assertFalse(Utils.CheckSUM(frame));
        assertFalse(Utils.CheckSUM(new byte[]{(byte) 0xDD, (byte) 0xEE, (byte) 0xFF}));
    }

    @Test
    public void checksumIsTheUnsignedByteSumBigEndian() {
        // 0xFF + 0xFF read unsigned is 255 + 255 = 510 = 0x01FE, giving 0x01 then 0xFE; a signed
        // sum would be -2.
        assertArrayEquals(new byte[]{0x01, (byte) 0xFE}, Utils.ProduceCheckSUM(new byte[]{(byte) 0xFF, (byte) 0xFF}));
    }
}
