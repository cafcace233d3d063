/*
 * Types for running ping, ifconfig, route and tracert on the gigabit module: a bean carrying every
 * command's parameters, and a callback with a state report plus one result method per command,
 * each giving an error code and the output text.
 */
package com.ralvivan.support.openapi;

/**
 * Ping, ifconfig, route and tracert run on the gigabit speed module.
 */
public class GigaMNetworkLayerTestApi {

    public interface NetLayerTestResultCallBack {
        void stateReport(int state, String msg);

        void pingResultRve(int errorCode, String result);

        void ifconfigResultRve(int errorCode, String result);

        void routeResultRve(int errorCode, String result);

        void tracertResultRve(int errorCode, String result);
    }

    /**
     * Every field, counts and lengths included, is held as text.
     */
    public static class NetworkLayerTestParamBean {
        public String ipAddr;
        public String pingTime;
        public String pingPackageLen;
        public String ifconfigparam;
        public String routeparam;
        /** Seconds, as text. */
        public String overtime;
    }
}
