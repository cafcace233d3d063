/*
 * Builds and checks the byte frames exchanged with the box. Each constant holds a command ID, the
 * byte a successful reply carries, and a default payload. genCmd wraps either that payload or a
 * single text command in an 8-byte header and a 4-byte tail, then fills in the frame length and a
 * checksum. isOK checks a reply frame for the same ID and for the success byte at the offset that
 * command uses. isOnuCmd classifies raw frames by ID alone, and the two nested classes are
 * Gson-mapped JSON bodies for device info and device initialisation.
 */
package com.ralvivan.support.newonu.core.platform.cmd;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.transmit.TransmitUtils;
import com.ralvivan.support.util.WifiConnectUtil;

import java.security.InvalidParameterException;
import java.util.Arrays;

public enum  BoxCmdGenerator {

    /**
     * Constants that share an ID differ only in ok and payload: powerOn and powerOff both use
     * 0xA2, so their replies are told apart by the ok byte, 0x10 for on and 0x20 for off.
     */
    powerOn(                    (byte) 0xA2 ,   (byte) 0x10 , (byte) 0x01 ,(byte) 0x01),
    powerOff(                   (byte) 0xA2 ,   (byte) 0x20 , (byte) 0x01 ,(byte) 0x02),
    powerOnSimulate(            (byte) 0xEA ,   (byte) 0x10 , (byte) 0x01 ,(byte) 0x01),
    powerOffSimulate(           (byte) 0xEA ,   (byte) 0x20 , (byte) 0x01 ,(byte) 0x02),
    telnetConnect(              (byte) 0xB9 ,   (byte) 0x10 , (byte) 0x01 ),
    telnetDisconnect(           (byte) 0xB9 ,   (byte) 0x20 , (byte) 0x02 ),
    /**
     * Called with no arguments, genCmd sends cmd with an empty payload; its one-string form sends
     * the text as the payload instead.
     */
    cmd(            (byte) 0xC9 ,   (byte) 0x00 , (byte) 0x00 ),
    apOn(        (byte) 0xCC ,   (byte) 0x10 , (byte) 0x01 ,(byte) 0x01 ),
    apOff(       (byte) 0xCC ,   (byte) 0x20 , (byte) 0x01 ,(byte) 0x02 ),
    initDevice(       (byte) 0xC1 ,   (byte) 0x00  ),
    deviceInfo(          (byte) 0xA9 ,   (byte) 0x00  ),
    keepLive(           (byte) 0xAD ,   (byte) 0x00 , (byte) 0x01 ,(byte) 0x00 ),
    update(           (byte) 0xBA ,   (byte) 0x10  );


    private final byte[] header;
    /**
     * combineCmd writes into tail in place, so its first two bytes always hold the checksum of the
     * latest frame built from this constant.
     */
    private final byte[] tail;
    private final byte cmdID;
    private final byte ok;
    private final byte[] content;

    /**
     * Header bytes 0-4 are a fixed preamble, bytes 5-6 are reserved for the big-endian frame
     * length, and byte 7 is the command ID; tail bytes 2-3 are a fixed terminator and bytes 0-1
     * are reserved for the checksum.
     */
    BoxCmdGenerator(byte cmdID , byte ok , byte ... content){
        header = new byte[8];
        tail = new byte[4];
        header[0]     = (byte) 0xDD;
        header[1]     = (byte) 0x02;
        header[2]     = (byte) 0x01;
        header[3]     = (byte) 0x03;
        header[4]     = (byte) 0x00;
        header[7]     = cmdID;
        tail[2]       = (byte) 0xEE;
        tail[3]       = (byte) 0xFF;
        this.cmdID =cmdID;
        this.ok = ok;
        this.content = content;
    }


    /**
     * 此方法在成功时返回true .
     */
    public boolean isOK(byte[] data){


        // Any reply holds at least the 8-byte header, one payload byte and the 4-byte tail, so the
        // minimum is 13 bytes; null or shorter input counts as failure.
        if (data == null || data.length < 13)  {
            return false;
        }

        if (data[7] != cmdID){//不符合ID
            return  false;
        }


        // The success test depends on the command. Power and AP put the success byte at byte 9,
        // telnet and update at byte 8. cmd and deviceInfo only need a non-zero byte 8, and
        // keepLive needs byte 8 = 1 and byte 9 = 0. Any other ID, such as initDevice's 0xC1, falls
        // through to false.
        switch (cmdID){
            case (byte) 0xA2:
            case (byte) 0xEA:
                // Example: for a reply with byte 7 = 0xA2 and byte 9 = 0x20, powerOff.isOK returns
                // true and powerOn.isOK returns false.
                if (data[9] == ok){
                    return true;
                }else {
                    return false;
                }
                case (byte) 0xCC:
                    if (data[9] == ok)return  true;
                    else return false;
                    case (byte) 0xB9:
                        case (byte) 0xBA:
                            if (data[8] == ok)return true;
                            else return  false;
            case (byte)0xC9:
            case (byte) 0xA9:
                if (data[8] != 0)return true;
                else return false;

            case (byte) 0xAD:
                if (data[8] != 1 || data[9] != 0)return false;
                else return true;
        }



        return  false;
    }



    /**
     * With no arguments or an empty array, genCmd sends the constant's default payload. A single
     * string is sent instead as text followed by CRLF. More than one argument is rejected, with
     * the arguments in the exception message.
     */
    public byte[] genCmd(String ... args){
        byte [] re ;
        if (args == null||args.length == 0){
            re = combineCmd(header ,content , tail);
        }else if(args.length ==1){
            re = combineCmd(header ,TransmitUtils.stringToBytes(args[0] +"\r\n") , tail);

        }else {
            throw new InvalidParameterException(Arrays.toString(args));
        }
        return re;
    }


    private byte [] combineCmd( byte[] header ,byte[] cmd ,byte [] tail ){

        // With a null payload the 8-byte header itself is used, which gives a 12-byte frame whose
        // length field is 12.
        if (cmd != null){
            header = TransmitUtils.concatAll(header , cmd);
        }

        // The length counts header, payload and the 4 tail bytes. For powerOn, 8 + 2 = 10 bytes
        // gives len 14, stored as 0x00 then 0x0E.
        int len = header.length +4;
        header[5] = (byte) (len>>8);
        header[6] = (byte) len;
        // The checksum covers header and payload only, before the tail is appended, and only the
        // first two bytes of the result are used.
        byte [] checksum = TransmitUtils.produceCheckSum(header);
        tail[0] = checksum[0];
        tail[1] =checksum[1];

        return TransmitUtils.concatAll(header,tail);
    }

    /**
     * Returns true when byte 7 matches the ID of any constant except initDevice (0xC1). One
     * constant per ID is enough, because the off, disconnect and off-simulate variants reuse those
     * IDs.
     */
    public static boolean isOnuCmd(byte[] data) {

        if (data == null || data.length < 8)return false;
        return data[7] == powerOn.cmdID ||
                data[7] == telnetConnect.cmdID ||
                data[7] == cmd.cmdID ||
                data[7] == powerOnSimulate.cmdID ||
                data[7] == deviceInfo.cmdID ||
                data[7] == apOn.cmdID ||
                data[7] == keepLive.cmdID||
                data[7] == update.cmdID;
    }


    /**
     * Gson maps each SerializedName key to its field; note that the JSON key ver fills version.
     */
    public static class BoxDeviceInfo {

        @SerializedName("regionNo")
        private String regionNo;
        @SerializedName("ver")
        private String version;
        @SerializedName("mac")
        private String mac;
        @SerializedName("apSsid")
        private String apSsid;
        @SerializedName("apPassword")
        private String apPassword;
        @SerializedName("apSecurityPolicy")
        private String apSecurityPolicy;
        @SerializedName("firmwareSystemVersion")
        private String firmwareSystemVersion;
        @SerializedName("firmwareMarker")
        private String firmwareMarker;


        public String getRegionNo() {
            return regionNo;
        }

        public void setRegionNo(String regionNo) {
            this.regionNo = regionNo;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getApSsid() {
            return apSsid;
        }

        public void setApSsid(String apSsid) {
            this.apSsid = apSsid;
        }

        public String getApPassword() {
            return apPassword;
        }

        public void setApPassword(String apPassword) {
            this.apPassword = apPassword;
        }

        public String getApSecurityPolicy() {
            return apSecurityPolicy;
        }

        public void setApSecurityPolicy(String apSecurityPolicy) {
            this.apSecurityPolicy = apSecurityPolicy;
        }

        public String getFirmwareSystemVersion() {
            return firmwareSystemVersion;
        }

        public void setFirmwareSystemVersion(String firmwareSystemVersion) {
            this.firmwareSystemVersion = firmwareSystemVersion;
        }

        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        public void setFirmwareMarker(String firmwareMarker) {
            this.firmwareMarker = firmwareMarker;
        }

        /**
         * Matching is a case-sensitive substring test in the order WPA, WEP, NONE, so WPA2-PSK
         * gives WPA, and a policy naming both WPA and WEP also gives WPA. An empty, null or
         * unmatched policy logs a warning and returns WIFICIPHER_INVALID.
         */
        public WifiConnectUtil.WifiCipherType getWifiCipherType() {
            WifiConnectUtil.WifiCipherType cipherType = WifiConnectUtil.WifiCipherType.WIFICIPHER_INVALID;
            if (TextUtils.isEmpty(apSecurityPolicy)) {
                Log.w("Senter", "can not get wifi cipher type");
            } else if (apSecurityPolicy.contains("WPA")) {
                cipherType = WifiConnectUtil.WifiCipherType.WIFICIPHER_WPA;
            } else if (apSecurityPolicy.contains("WEP")) {
                cipherType = WifiConnectUtil.WifiCipherType.WIFICIPHER_WEP;
            } else if (apSecurityPolicy.contains("NONE")) {
                cipherType = WifiConnectUtil.WifiCipherType.WIFICIPHER_NOPASS;
            } else {
                Log.w("Senter", "unknown wifi cipher type!");
            }
            return cipherType;
        }

        @Override
        public String toString() {
            // firmwareSystemVersion and firmwareMarker are left out of this text.
            return "BoxDeviceInfo{" +
                    "regionNo='" + regionNo + '\'' +
                    ", version='" + version + '\'' +
                    ", mac='" + mac + '\'' +
                    ", apSsid='" + apSsid + '\'' +
                    ", apPassword='" + apPassword + '\'' +
                    ", apSecurityPolicy='" + apSecurityPolicy + '\'' +
                    '}';
        }
    }

    /**
     * sender is fixed at onu and has no setter, so time is the only value that can change.
     */
    public static class BoxInitDevice {

        @SerializedName("time")
        private String time;

        @SerializedName("sender")
        private final String sender = "onu";

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getSender() {
            return sender;
        }
    }
}
