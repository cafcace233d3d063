package com.ralvivan.support.transmit;

import com.ralvivan.speedtestsdk.Tool.Utils;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for building frames: text to bytes, joining arrays, and the frame checksum (the same
 * as the SDK's Utils, so every frame builder agrees with the parsers).
 */
public class TransmitUtils {

    public static byte[] stringToBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] concatAll(byte[] first, byte[]... rest) {
        return Utils.concatAll(first, rest);
    }

    /** Checksum over header and payload: 2 bytes, big-endian. */
    public static byte[] produceCheckSum(byte[] headerAndPayload) {
        return Utils.ProduceCheckSUM(headerAndPayload);
    }
}
