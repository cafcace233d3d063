/*
 * Wraps LcCs.LcServerBase in a server core whose read interval is fixed at 10 ms. Callers create
 * it with newInstance, then call init to start the wrapped server and uninit to stop it; both pass
 * straight through.
 */
package com.ralvivan.support.lpc.lc;

import java.io.IOException;

/**
 * 本地socket通讯的常用形式
 */
public final class LcSenterCs {

    private LcSenterCs() {
    }

    /**
     * 服务端：以固定的读取间隔运行的 {@link LcCs.LcServerBase}
     */
    public static final class LcSenterServerCore {
        private static final int INTERVAL_TIME_FOR_READING_BY_MS = 10;

        private final LcCs.LcServerBase server;

        private LcSenterServerCore(String localSocketName, LcCs.LcServerBase.StatesCallBack statesCallBack) {
            this.server = new LcCs.LcServerBase(localSocketName, INTERVAL_TIME_FOR_READING_BY_MS, statesCallBack);
        }

        public static LcSenterServerCore newInstance(String localSocketName, LcCs.LcServerBase.StatesCallBack statesCallBack) {
            return new LcSenterServerCore(localSocketName, statesCallBack);
        }

        /**
         * An IOException from the wrapped server's init reaches the caller unchanged.
         */
        public void init() throws IOException {
            server.init();
        }

        public void uninit() {
            server.uninit();
        }
    }
}
