/*
 * Chooses a concrete protocol handler from a received frame, keyed on its byte 1 and byte 3, and
 * stores both bytes in ConStatic as global state before choosing.
 */
package com.ralvivan.speedtestsdk.newProtocols;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.ProtocoM2pBox;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.ProtocolM2pBox_FFGuizhou;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.ProtocolM2pBox_ShangHai;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolSpeedTestBT113Ver1;
import com.ralvivan.speedtestsdk.Tool.ConStatic;

/**
 * Sdk协议工厂
 * */
public class ProtocolFactory {
    /**
     * 返回SpeedTest协议，未支持的协议返回null
     */
    public static IMyProtocol getSpeedTestProtocol(byte[] in) {
        IMyProtocol myProtocol = null;

        // Both bytes are written to ConStatic on every call, even when no handler matches; in must
        // hold at least 4 bytes.
        ConStatic.PROTOCOLFATHER = in[1];
        ConStatic.PROTOCOLSON = in[3];
        // Byte 1 of 2 with byte 3 of 3 or 4 gives ProtocolSpeedTestBT113Ver1, and byte 1 of 5 with
        // byte 3 of 3, 4 or 6 gives one of the M2pBox handlers. Every other pair, including the
        // ones listed below, returns null.
        if (ConStatic.PROTOCOLFATHER == 2 && ConStatic.PROTOCOLSON == 3) {  //BT113

            // Handlers are built with a null callback, so the caller must call
            // setFromProtocolRevCallback before using one.
            myProtocol = new ProtocolSpeedTestBT113Ver1(null);
        } else if (ConStatic.PROTOCOLFATHER == 2 && ConStatic.PROTOCOLSON == 4) {

            myProtocol = new ProtocolSpeedTestBT113Ver1(null);
        } else if (ConStatic.PROTOCOLFATHER == 2 && ConStatic.PROTOCOLSON == 6) {

            myProtocol = null;

        } else if (ConStatic.PROTOCOLFATHER == 5 && ConStatic.PROTOCOLSON == 3) {//M2P

            return new ProtocoM2pBox(null);

        } else if (ConStatic.PROTOCOLFATHER == 5 && ConStatic.PROTOCOLSON == 4) {
            return new ProtocolM2pBox_ShangHai(null);

        } else if (ConStatic.PROTOCOLFATHER == 5 && ConStatic.PROTOCOLSON == 6) { // 贵州

            return new ProtocolM2pBox_FFGuizhou(null);

        } else if (ConStatic.PROTOCOLFATHER == 3) {

            myProtocol = null;
        } else if (ConStatic.PROTOCOLFATHER == 4) {

            myProtocol = null;
        } else if (ConStatic.PROTOCOLFATHER == 6) {

            myProtocol = null;

        } else if (ConStatic.PROTOCOLFATHER == 7 && ConStatic.PROTOCOLSON == 3) {

            myProtocol = null;

        } else if (ConStatic.PROTOCOLFATHER == 7 && ConStatic.PROTOCOLSON == 4) {

            myProtocol = null;

        }

        return myProtocol;
    }
}
