package com.ralvivan.support.util;

public class WifiConnectUtil {

    /**
     * The security of a Wi-Fi access point: none, WEP, WPA/WPA2, or not known.
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_INVALID
    }
}
