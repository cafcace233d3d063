/*
 * Checks BytesTools' byte search and slicing, big-endian reading into a long without sign
 * extension, and hex formatting, plus the IP checks in MyRegular and InetAddressUtils.
 */
package com.ralvivan.support.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class BytesToolsTest {

    /**
     * The head byte 0xDD sits at index 1 and the tail pair 0xEE 0xFF at indexes 3 and 4.
     */
    private static final byte[] FRAME = {0x11, (byte) 0xDD, 0x02, (byte) 0xEE, (byte) 0xFF, 0x00};

    @Test
    public void findsAndCutsFramesBetweenHeadAndTail() {
        assertEquals(1, BytesTools.indexOf(FRAME, new byte[]{(byte) 0xDD}));
        int end = BytesTools.indexOf(FRAME, new byte[]{(byte) 0xEE, (byte) 0xFF});
        assertEquals(3, end);
        // The end index is exclusive: from 1 to end + 2 = 5 gives indexes 1 to 4, the frame with
        // its tail.
        assertArrayEquals(new byte[]{(byte) 0xDD, 0x02, (byte) 0xEE, (byte) 0xFF}, BytesTools.subBytesOf(FRAME, 1, end + 2));
        // 0xFF is present, but it is followed by 0x00 rather than 0x01, so a partial match still
        // gives -1.
        assertEquals(-1, BytesTools.indexOf(FRAME, new byte[]{(byte) 0xFF, 0x01}));
    }

    @Test
    public void readsNumbersHighByteFirstWithoutSignExtension() {
        // The five bytes are joined high byte first, with 0xFF and 0xEE taken as unsigned, giving
        // the positive 0x00FFEE0102, which is wider than an int.
        assertEquals(0x00FFEE0102L, BytesTools.LongOfAsH2L(new byte[]{0x00, (byte) 0xFF, (byte) 0xEE, 0x01, 0x02}));
        // Two uppercase hex digits per byte, single spaces between, none trailing.
        assertEquals("DD 02 FF", BytesTools.hexStringOf(new byte[]{(byte) 0xDD, 0x02, (byte) 0xFF}));
    }

    @Test
    public void ipRulesRejectOutOfRangeAndUnusableAddresses() {
        assertEquals(true, MyRegular.isValidIP("192.168.2.2"));
        assertEquals(false, MyRegular.isValidIP("0.0.0.0"));
        assertEquals(false, InetAddressUtils.isIPv4Address("256.1.1.1"));
        assertEquals(false, InetAddressUtils.isIPv4Address("1.2.3"));
    }
}
