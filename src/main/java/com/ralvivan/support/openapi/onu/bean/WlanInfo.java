/*
 * Public-field SSID settings. Device text and mode numbers become enums through lookups that fall
 * back to UNKNOWN instead of throwing.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 无线(SSID)设置
 */
public final class WlanInfo {
    /**
     * 认证方式, 名称即设备给出的文字
     */
    public enum AuthMode {
        OPEN, SHARED, WPAPSK, WPA2PSK, WPAPSKWPA2PSK, UNKNOWN;

        /**
         * Matches the constant name ignoring case, so "wpa2psk" gives WPA2PSK. Null, or any text
         * with no match, gives UNKNOWN, because equalsIgnoreCase(null) is false.
         */
        public static AuthMode getMode(String mode) {
            for (AuthMode m : values()) {
                if (m.name().equalsIgnoreCase(mode)) return m;
            }
            return UNKNOWN;
        }
    }

    /**
     * 加密方式, 名称即设备给出的文字
     */
    public enum EncrypType {
        NONE, WEP, TKIP, AES, TKIPAES, UNKNOWN;

        public static EncrypType getType(String type) {
            for (EncrypType t : values()) {
                if (t.name().equalsIgnoreCase(type)) return t;
            }
            return UNKNOWN;
        }
    }

    /**
     * 无线模式, 以设备的模式编号区分
     */
    public enum WirelessMode {
        /**
         * The codes are not contiguous (0, 1, 4, 6, 7, 9), so getMode(2) returns UNKNOWN; -1 also
         * maps to UNKNOWN through its own code.
         */
        MODE_11BG(0), MODE_11B(1), MODE_11G(4), MODE_11N(6), MODE_11GN(7), MODE_11BGN(9), UNKNOWN(-1);

        private final int code;

        WirelessMode(int code) {
            this.code = code;
        }

        public static WirelessMode getMode(int code) {
            for (WirelessMode m : values()) {
                if (m.code == code) return m;
            }
            return UNKNOWN;
        }
    }

    public String ssid;
    public AuthMode authMode;
    public EncrypType encrypType;
    public String password;
    public boolean enableSSID;
    public int channel;
    public WirelessMode wirelessMode;
}
