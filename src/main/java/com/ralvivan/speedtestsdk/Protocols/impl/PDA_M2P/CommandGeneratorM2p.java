/*
 * Builds the byte frames sent to the device. Each public method pairs a fixed command byte with an
 * optional JSON text and hands both to GenJsonOrder. GenJsonOrder wraps them in an 8-byte header,
 * a two-byte checksum and a two-byte trailer. The methods keep no state, so they may be called in
 * any order.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P;

import com.ralvivan.speedtestsdk.Tool.ConStatic;
import com.ralvivan.speedtestsdk.Tool.Utils;

public class CommandGeneratorM2p

{


    /**
     * 设置网络参数
     */
    public static byte[] GenSetNetworkParamOrder(String param) {
        return GenJsonOrder((byte) 0xA6, param);
    }

    /**
     * 开始测速命令
     */
    public static byte[] GenStartTestOrder(String param) {
        return GenJsonOrder((byte) 0x0C, param);
    }

    /**
     * 停止测速
     */
    public static byte[] GenStopSpeetTestOrder() {
        return GenJsonOrder((byte) 0xA8, "");
    }

    /**
     * 关机
     */
    public static byte[] GenPowerOffOrder() {
        return GenJsonOrder((byte) 0x1E, "");
    }

    /**
     * 校时
     */
    public static byte[] GenCurrentTimeOrder(String param) {
        return GenJsonOrder((byte) 0xC1, param);
    }

    /**
     * 更新
     */
    public static byte[] GenUpdateOrder(String param) {
        return GenJsonOrder((byte) 0x2E, param);
    }


    /**
     * 透传
     */
    public static byte[] GenTransparentTransferOrder(String param) {
        return GenJsonOrder((byte) 0xA5, param);
    }

    /**
     * 获取MEID
     */
    public static byte[] GenMeidOrder(String param) {
        return GenJsonOrder((byte) 0x0E, param);
    }


    /**
     * 生成Json方式命令帧
     *
     * @param command 命令字
     * @param paramString JSON参数
     * @return 命令帧
     */
    private static byte[] GenJsonOrder(byte command, String paramString) {
        // Turns each backslash-slash pair into a plain slash and trims, so escaped slashes in the
        // JSON reach the device as plain slashes. The byte length below is taken after this, in
        // the platform default charset; an empty param leaves the 8-byte header alone.
        String replaceStr = paramString.replace("\\/","/").trim();
        int commandLength = 8 + replaceStr.getBytes().length;
        byte[] pack = new byte[commandLength];
        pack[0] = (byte) 0xDD;
        pack[1] = ConStatic.PROTOCOLFATHER;
        pack[2] = ConStatic.PROTOCOL_SORT3_CHILD_VERSONN;
        pack[3] = 0x00;
        pack[4] = 0x00;
        // Bytes 5 and 6 hold the full frame length big-endian, including the 4 bytes appended
        // after the payload. With param "{}", commandLength is 10, so they read 0x00 and 0x0E for
        // a 14-byte frame.
        pack[5] = (byte) ((commandLength + 4) >> 8 & 0xFF);
        pack[6] = (byte) ((commandLength + 4) & 0xFF);
        pack[7] = command;

        if (!"".equals(replaceStr)) {
            String replaceStrTrim = replaceStr.trim();
            byte[] replaceBytes = replaceStrTrim.getBytes();
            System.arraycopy(replaceBytes, 0, pack, 8, replaceBytes.length);
        }
        // The checksum is computed over header and payload only. Its first two bytes go right
        // after the payload, and 0xEE 0xFF then end the frame.
        byte[] checksum = Utils.ProduceCheckSUM(pack);
        byte[] b = new byte[(commandLength + 4)];
        System.arraycopy(pack, 0, b, 0, commandLength);
        b[commandLength] = checksum[0];
        b[commandLength + 1] = checksum[1];
        b[commandLength + 2] = (byte) 0xEE;
        b[commandLength + 3] = (byte) 0xFF;
        return b;
    }


}
