package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.FunctionManager.StModuleInnerManager;

/**
 * The modules fitted to the device.
 */
public class StModuleManager {

    public interface IStModuleManager {
        enum STModuleType {
            N, Q
        }

        boolean isHaveModule(STModuleType type);
    }

    /** Asks the box which modules are fitted (see StModuleInnerManager). */
    public static IStModuleManager getInstance() {
        return new StModuleInnerManager();
    }
}
