package com.ralvivan.support.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Byte-array helpers: hex text, slices, search and big-endian numbers. BitsTools is its bit-level
 * half.
 */
public class BytesTools {

    /**
     * Each byte as two upper-case hex digits, separated by spaces: {0xDD, 0x02} gives "DD 02".
     */
    public static String hexStringOf(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String hexStringOf(List<Byte> bytes) {
        return hexStringOf(bytesOf(bytes.toArray(new Byte[0])));
    }

    /**
     * The hex digits without separators: {0xDD, 0x02} gives "DD02".
     */
    public static String hexStringOfBySimple(byte[] bytes) {
        return hexStringOf(bytes).replace(" ", "");
    }

    /**
     * A long as 0x and sixteen hex digits.
     */
    public static String hexStringAsXXXX(long value) {
        return String.format("0x%016X", value);
    }

    /**
     * The bytes from start (inclusive) to end (exclusive).
     */
    public static byte[] subBytesOf(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end);
    }

    public static byte[] subBytesOf(List<Byte> bytes, int start, int end) {
        return bytesOf(bytes.subList(start, end).toArray(new Byte[0]));
    }

    /**
     * The index where target first starts in bytes, or -1.
     */
    public static int indexOf(byte[] bytes, byte[] target) {
        outer:
        for (int i = 0; i + target.length <= bytes.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (bytes[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The bytes read high byte first: {0x01, 0x02} gives 0x0102.
     */
    public static long LongOfAsH2L(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static byte[] bytesOf(Byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i];
        }
        return result;
    }

    public static BytesBuilder newBytesBuilder() {
        return new BytesBuilder();
    }

    /**
     * Collects bytes in order.
     */
    public static class BytesBuilder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public BytesBuilder append(byte b) {
            out.write(b);
            return this;
        }

        public BytesBuilder append(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        public byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
