package com.ralvivan.support.openapi;

/**
 * Functions registered on the external test module.
 */
public class FunctionRegisterApi {

    /** The same module manager as StModuleManager's. */
    public interface IStModuleManager extends StModuleManager.IStModuleManager {
    }
}
