package com.ralvivan.support.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneUtil {

    /**
     * The device id (IMEI, or MEID on CDMA) of the running application's phone. "" when there is no
     * application, no phone or no READ_PHONE_STATE permission.
     */
    public static String getIMEI() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
