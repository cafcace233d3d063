package com.ralvivan.support.util;

import android.os.SystemProperties;

/**
 * Reads Android system properties (the values set by the build and by setprop).
 */
public class SystemPropOper {

    /**
     * An unset property gives "", never null.
     */
    public static String getValueFromSysProp(String key) {
        return SystemProperties.get(key, "");
    }
}
