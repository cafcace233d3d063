/*
 * Builds the byte frames sent to the box for each command. Every public method passes a one-byte
 * command code and an optional JSON text to GenJsonOrder. GenJsonOrder lays out an 8-byte header
 * ending in the code, then the text as the data area, a 2-byte checksum and the end bytes 0xEE
 * 0xFF. The sub-protocol byte is read from ConStatic.PROTOCOLSON each time a frame is built, so
 * that setting must be in place before commands are generated.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP;

import com.ralvivan.speedtestsdk.Tool.ConStatic;
import com.ralvivan.speedtestsdk.Tool.Utils;

public class CommandGeneratorM2PBox {


    /**
     * 生成设置BOX的网络参数的命令
     *
     * @param optStr
     * @return
     */
    public static byte[] GenSetNetworkParamOrder(String optStr) {
        // Codes are signed bytes, so -90 goes on the wire as 0xA6, the same value the reply
        // parsers switch on.
        return GenJsonOrder((byte) -90, optStr);
    }

    /**
     * 生成开始测速的命令
     *
     * @param optStr
     * @return
     */
    public static byte[] GenStartTestOrder(String optStr) {
        return GenJsonOrder((byte) 12, optStr);
    }

    /**
     * 停止测试
     *
     * @return
     */
    public static byte[] GenStopSpeetTestOrder() {
        // An empty text gives a frame with no data area: 8 header bytes plus 4 trailer bytes, 12
        // in all.
        return GenJsonOrder((byte) -88, "");
    }

    /**
     * 新提测速命令
     *
     * @return
     */
    public static byte[] GenXTSpeetTestOrder() {
        return GenJsonOrder((byte) 11, "");
    }

    /**
     * 停止连接测试
     *
     * @return
     */
    public static byte[] stopConnectSpeetTest() {
        return GenJsonOrder((byte) 30, "");
    }

    /**
     * 通知关机
     *
     * @return
     */
    public static byte[] GenPowerOffOrder() {
        return GenJsonOrder((byte) 30, "");
    }

    /**
     * 通知设置时间
     *
     * @return
     */
    public static byte[] GenCurrentTimeOrder(String optStr) {
        return GenJsonOrder((byte) -63, optStr);
    }

    /**
     * 通知升级
     *
     * @return
     */
    public static byte[] GenUpdateOrder(String optStr) {
        return GenJsonOrder((byte) 46, optStr);
    }
    /**
     * 获取MEID
     *
     * @return
     */
    public static byte[] GenMeidOrder(String optStr) {
        return GenJsonOrder((byte) 14, optStr);
    }

    /**
     * 通知设置休眠时间
     *
     * @return
     */
    public static byte[] GenSetSleepTimeOrder(String optStr) {
        return GenJsonOrder((byte) 43, optStr);
    }

    /**
     * 生成Json命令
     *
     * @param code
     * @param optStr
     * @return
     */
    private static byte[] GenJsonOrder(byte code, String optStr) {
        // Removes every backslash, not only escape pairs, and trims. A null optStr throws
        // NullPointerException here, so pass "" for no data.
        optStr = optStr.replaceAll("\\\\", "").trim();//去掉转义字符
        byte[] sendBuffer = new byte[8 + optStr.getBytes().length];//预设长度：8字节包头 + 数据区
        int index = 0;
        //填写协议版本号
        sendBuffer[index++] = (byte) 0xDD;
        sendBuffer[index++] = ConStatic.PROTOCOLFATHER;//父协议
        sendBuffer[index++] = ConStatic.PROTOCOL_SORT5_CHILD_VERSION;
        if (ConStatic.PROTOCOLSON == ConStatic.PROTOCOL_SON_SORT_HUAXIA) {
            sendBuffer[index++] = (byte) 0x04;//子协议版本
        } else if (ConStatic.PROTOCOLSON == ConStatic.PROTOCOL_SON_SORT_FUFU) {
            sendBuffer[index++] = (byte) 0x06;
        } else {
            //默认
            sendBuffer[index++] = (byte) 0x03;//子协议版本
        }
        sendBuffer[index++] = (byte) 0x00;//测试计划类型  单次测试 0x00
        //数据段长度
        int Sortxlength = sendBuffer.length + 4;
        sendBuffer[index++] = (byte) ((Sortxlength >> 8) & 0xFF);
        sendBuffer[index++] = (byte) (Sortxlength & 0xFF);

        //填写命令字
        sendBuffer[index++] = code;

        //填写数据区域
        if (!"".equals(optStr)) {
            byte[] optData = optStr.trim().getBytes();
            System.arraycopy(optData, 0, sendBuffer, index, optData.length);
        }
        //生成校验和
        byte[] crc = Utils.ProduceCheckSUM(sendBuffer);
        byte[] senBufferNew = new byte[Sortxlength];
        System.arraycopy(sendBuffer, 0, senBufferNew, 0, sendBuffer.length);
        index = sendBuffer.length;
        senBufferNew[index++] = crc[0];
        senBufferNew[index++] = crc[1];
        senBufferNew[index++] = (byte) 0xEE;
        senBufferNew[index] = (byte) 0xFF;
        return senBufferNew;
    }
}
