package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent. The served com.umeng.umsdk:analytics/common jars (7.5.4
 * with 1.5.4, 8.0.0 with 2.0.0) are Java 7 class files without stack map frames, which no JVM
 * here will load. The app only reports its screens' pause and resume; here they go nowhere.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
