package com.ralvivan.support.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;

public class AppUtil {

    /**
     * True when the running application is built debuggable. Outside an application it is false.
     */
    public static boolean isDebug() {
        Application app = ActivityThread.currentApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
