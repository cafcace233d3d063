/*
 * Collects everything a manager reports to the UI into one queue, as lines such as "report 114
 * null" or "state 179 ApConnected", so tests can compare events in order. It serves both UI
 * callback interfaces. next() idles the Robolectric main looper while it waits, so callbacks
 * posted to a Handler are delivered too.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Keeps what a manager reports to the UI, as "kind type text". */
public class UiEvents implements SpeedTestOpenApi.UICallback, SuperModuleNetSetOpenApi.NetResultInfoUiCallback {
    /**
     * Unbounded and thread-safe, because callbacks arrive from manager, socket and looper threads.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Override
    public void ReportTest(int type, String msg) {
        events.add("report " + type + " " + msg);
    }

    @Override
    public void speedTestResultReport(int type, SpeedTestOpenApi.SpeedTestResult result) {
        // A null result is recorded as the text "null" rather than failing.
        events.add("result " + type + " " + (result == null ? null : result.speedResult));
    }

    @Override
    public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty p) {
        events.add("property " + p.getRegion() + " " + p.getSpeedModuleSoftVersion() + " " + p.getSpeedModuleMac());
    }

    @Override
    public void powerOffReport() {
        events.add("powerOff");
    }

    @Override
    public void reportState(int type, String msg) {
        events.add("state " + type + " " + msg);
    }

    /** The next event within the time, running the main looper meanwhile (TcpSocketClient's Handler). */
    public String next(int seconds) throws InterruptedException {
        // seconds * 1000L is computed in long, so large waits don't overflow int. Each round runs
        // the pending looper work, then polls for 50 ms. The method returns null once the time is
        // up.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = events.poll(50, TimeUnit.MILLISECONDS);
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Waits up to 10 seconds.
     */
    public String next() throws InterruptedException {
        return next(10);
    }
}
