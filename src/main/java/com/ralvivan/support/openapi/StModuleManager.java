package com.ralvivan.support.openapi;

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

    private static final StModuleManager instance = new StModuleManager();

    public static StModuleManager getInstance() {
        return instance;
    }

    /**
     * Which modules are fitted is read by the module manager of the SDK (FunctionManager's
     * StModuleInnerManager), not written yet; until then none counts as fitted.
     */
    public boolean isHaveModule(IStModuleManager.STModuleType type) {
        return false;
    }
}
