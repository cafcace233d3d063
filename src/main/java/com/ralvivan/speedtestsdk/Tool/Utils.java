package com.ralvivan.speedtestsdk.Tool;

import com.ralvivan.support.util.MyRegular;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * True while a link's receive thread runs; shared by the serial and Bluetooth links.
     */
    public static boolean rvetheadflaglive = false;

    /**
     * first followed by each of rest, in order.
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first, 0, first.length);
        for (byte[] array : rest) {
            out.write(array, 0, array.length);
        }
        return out.toByteArray();
    }

    /**
     * The frame checksum: the unsigned sum of all bytes of header and payload, its low 16 bits
     * big-endian.
     */
    public static byte[] ProduceCheckSUM(byte[] pack) {
        int sum = 0;
        for (byte b : pack) {
            sum += b & 0xff;
        }
        return new byte[]{(byte) (sum >> 8), (byte) sum};
    }

    /**
     * A whole frame (header, payload, 2 checksum bytes, EE FF) whose checksum matches its content.
     */
    public static boolean CheckSUM(byte[] frame) {
        if (frame == null || frame.length < 12) {
            return false;
        }
        byte[] content = new byte[frame.length - 4];
        System.arraycopy(frame, 0, content, 0, content.length);
        byte[] sum = ProduceCheckSUM(content);
        return sum[0] == frame[frame.length - 4] && sum[1] == frame[frame.length - 3];
    }

    public static int byte2Int(byte[] src) {
        return ConstTool.byte2Int(src);
    }

    public static boolean isValidIP(String ip) {
        return MyRegular.isValidIP(ip);
    }
}
