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
}
