package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.newManagers.FunctionRegister;

import java.io.IOException;

/**
 * Functions registered on the external test module.
 */
public class FunctionRegisterApi {

    /** The same module manager as StModuleManager's. */
    public interface IStModuleManager extends StModuleManager.IStModuleManager {
    }

    /** The function running at the front desk of the box (0x1f: unknown). */
    public static int askFrontDeskFuction() throws IOException, InterruptedException {
        return new FunctionRegister().askFrontDeskFuction();
    }
}
