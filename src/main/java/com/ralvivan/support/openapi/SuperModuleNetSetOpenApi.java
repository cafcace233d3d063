package com.ralvivan.support.openapi;

/**
 * Network settings of a speed module.
 */
public class SuperModuleNetSetOpenApi {

    /** Base of the network settings beans (DHCP, PPPoE, static IP, AP). */
    public static abstract class BaseNetconfigurate {
    }

    public interface NetResultInfoUiCallback {
        void reportState(int state, String msg);
    }
}
