/*
 * Sends one-word start and stop notices for the Onu and St327 speed-test functions to GatherStub.
 * Each report call wraps a Kind in a Report and submits it to CommonExecutorService, so the caller
 * never waits. The task opens an LcCs client on GatherStub.stubNameInApp, sends the Kind's ASCII
 * name and uninits. Report.parse turns received bytes back into a Report.
 */
package com.ralvivan.support.gather;

import com.ralvivan.support.lpc.lc.LcCs;
import com.ralvivan.support.util.CommonExecutorService;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 向 {@link GatherStub} 的本地socket服务端上报功能的启停；每次上报用一个新的客户端连接，在后台线程完成，
 * 服务端不在时上报被丢弃
 */
public final class GatherReporter {
    private static final String TAG = "GatherReporter";
    private static GatherReporter mGatherReporter;

    private GatherReporter() {
    }

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public static synchronized GatherReporter getInstance() {
        if (mGatherReporter == null) {
            mGatherReporter = new GatherReporter();
        }
        return mGatherReporter;
    }

    public void reportOnuInit() {
        report(new Report(Report.Kind.OnuInit));
    }

    public void reportOnuStop() {
        report(new Report(Report.Kind.OnuStop));
    }

    public void reportSt327SpeedTestInit() {
        report(new Report(Report.Kind.St327SpeedTestInit));
    }

    public void reportSt327SpeedTestStop() {
        report(new Report(Report.Kind.St327SpeedTestStop));
    }

    private void report(final Report report) {
        CommonExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Both callbacks are empty, so any reply or client-side exception is ignored; only
                // an IOException from init or send is logged.
                LcCs.LcClientBase client = LcCs.LcClientBase.newInstance(GatherStub.stubNameInApp,
                        new LcCs.LcClientBase.StatesCallBack() {
                            @Override
                            public void onNewDataReceived(byte[] newDataBytes) {
                            }

                            @Override
                            public void onExceptionOccured(Exception exception) {
                            }
                        });
                try {
                    client.init();
                    client.send(report.toBytes());
                } catch (IOException e) {
                    if (SenterLog.allow()) SenterLog.w(TAG, "report " + report + " dropped: " + e);
                } finally {
                    // Runs after a successful send and after any exception, including a failed
                    // init.
                    client.uninit();
                }
            }
        });
    }

    /**
     * 一次上报：哪个功能启动或停止
     */
    public static final class Report {
        public enum Kind {
            OnuInit, OnuStop, St327SpeedTestInit, St327SpeedTestStop
        }

        private final Kind kind;

        private Report(Kind kind) {
            this.kind = kind;
        }

        public Kind kind() {
            return kind;
        }

        byte[] toBytes() {
            // The wire form is just the enum name, e.g. Kind.OnuStop sends the seven ASCII bytes
            // OnuStop.
            return kind.name().getBytes(StandardCharsets.US_ASCII);
        }

        /**
         * @return 不能识别时为null
         */
        public static Report parse(byte[] data) {
            try {
                // Exact match only: the bytes of OnuStop parse to Kind.OnuStop, while onustop or a
                // trailing newline make valueOf throw and give null; a null array is not caught
                // here.
                return new Report(Kind.valueOf(new String(data, StandardCharsets.US_ASCII)));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return kind.name();
        }
    }
}
