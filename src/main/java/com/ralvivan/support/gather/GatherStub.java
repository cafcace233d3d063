/*
 * Keeps one process-wide receiver that runs a named local server and hands each incoming data
 * block, once parsed into a report, to the current listener. getInstace creates and starts the
 * receiver on first use and afterwards only swaps the listener. end stops the server and clears
 * the shared instance, so the next getInstace builds a new one. Both static entry points take the
 * GatherStub class monitor, so creating, replacing and ending the instance never interleave.
 */
package com.ralvivan.support.gather;

import com.ralvivan.support.lpc.lc.LcCs;
import com.ralvivan.support.lpc.lc.LcSenterCs;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

public class GatherStub {

    /**
     * Name passed to the server core when start creates it.
     */
    static final String stubNameInApp = "FunctionStatistic";
    private static final String TAG = "GatherStubInApp";
    /**
     * The running instance, or null before the first successful start and after end; read and
     * written only under the class monitor.
     */
    private static GatherStub mGatherProxyInSdk;


    /**
     * Server core created by start; once it is set, a second start on the same object throws
     * IllegalStateException.
     */
    LcSenterCs.LcSenterServerCore mLcServerSimple;
    /**
     * Listener for parsed reports; getInstace replaces it and the data callback reads it once per
     * incoming block.
     */
    GatherLisener mGatherLisener;


    private GatherStub() {
        super();
    }


    /**
     * Builds the server core with a callback in which only incoming data has an effect, then
     * initialises it. An IOException from init is logged and turned into false, and getInstace
     * then drops this object.
     */
    private boolean start() {
        if (mLcServerSimple != null) {
            throw new IllegalStateException();
        }
        if (SenterLog.allow()) SenterLog.e(TAG, "serverThread in");
        mLcServerSimple = LcSenterCs.LcSenterServerCore.newInstance(
                stubNameInApp, new LcCs.LcServerBase.StatesCallBack() {

                    @Override
                    public void onNewClientAccepted(int id) {
                    }

                    @Override
                    public void onNewDataReceivedFromClient(int id, byte[] date) {
                        // Copies the field once, so a listener swapped by getInstace between the
                        // null check and the call is never half-used.
                        GatherLisener gatherLisener = mGatherLisener;
                        if (gatherLisener != null) {
                            // Blocks that don't parse into a report are dropped without notice.
                            GatherReporter.Report report = GatherReporter.Report.parse(date);
                            if (report != null) {
                                gatherLisener.onNewReport(report);
                            }
                        }
                    }

                    @Override
                    public void onAcceptingError(Exception e) {
                    }

                    @Override
                    public void onClientLeaving(int id) {
                    }
                }
        );


        try {
            mLcServerSimple.init();
            if (SenterLog.allow()) SenterLog.e(TAG, "start ok");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (SenterLog.allow()) SenterLog.e(TAG, "start faile");
        }
        return false;
    }

    private void setGatherLisener(GatherLisener gatherLisener) {
        this.mGatherLisener = gatherLisener;
    }

    /**
     * Holds the same monitor as the static synchronized getInstace, so shutdown cannot race with
     * creation or listener replacement. The shared instance is cleared only if it is still this
     * object.
     */
    public void end() {
        synchronized (GatherStub.class) {
            mLcServerSimple.uninit();
            if (mGatherProxyInSdk == this) {
                mGatherProxyInSdk = null;
            }
        }
    }

    /**
     * If start fails, nothing is cached and null is returned, so the next call tries again. Every
     * later call only replaces the listener, until end() is called.
     */
    public static final synchronized GatherStub getInstace(GatherLisener gatherLisener) {
        // Example: a first call with listener A starts a server and caches it; a later call with B
        // keeps that server and routes later reports to B.
        if (mGatherProxyInSdk == null) {
            GatherStub mGatherStub = new GatherStub();
            mGatherStub.setGatherLisener(gatherLisener);
            if (mGatherStub.start()) {
                mGatherProxyInSdk = mGatherStub;
            }
        } else {
            mGatherProxyInSdk.setGatherLisener(gatherLisener);
        }
        return mGatherProxyInSdk;
    }

    /**
     * Receiver of parsed reports; onNewReport is called only with non-null reports.
     */
    public abstract static class GatherLisener {
        public abstract void onNewReport(GatherReporter.Report report);
    }

}
