/*
 * Android service that, when the app's task is removed from recents, calls three StPowerMnger
 * power shutdown methods before passing the event to the superclass. It only logs on creation and
 * offers no binding.
 */
package com.ralvivan.speedtest.unifytools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvivan.support.openapi.StPowerMnger;

public class GpioControlService extends Service {
    public static final String TAG = "GpioControlService";

    public GpioControlService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bindService request reaching here throws, so only starting the service works.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.i(TAG,"服务启");
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        /**
         * 在退出服务时关掉网络
         */
        StPowerMnger.speedTestFuncPowerShutdown();
        StPowerMnger.onuFuncPowerShutdown();
        StPowerMnger.netcardFuncPowerShutdown();
        super.onTaskRemoved(rootIntent);
    }
}
