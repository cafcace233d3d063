/*
 * Holds the hardware function bitmask, fetched in the constructor and again on each reloadConfig,
 * and answers module-presence queries from it.
 */
package com.ralvivan.speedtestsdk.FunctionManager;

import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newManagers.FunctionRegister;
import com.ralvivan.support.openapi.FunctionRegisterApi;

/**
 * 模块配置管理：硬件功能号（0xED）的第 n 位表示序号为 n 的模块已装配
 */
public class StModuleInnerManager implements FunctionRegisterApi.IStModuleManager {
    private static final String TAG = "StModuleInnerManager";
    private long functionsCode;

    public StModuleInnerManager() {
        reloadConfig();
    }

    public long getFunctionsCode() {
        return functionsCode;
    }

    /**
     * 重新向硬件询问功能号；问不到（无连接、超时）时为 0，即没有模块
     */
    public void reloadConfig() {
        try {
            functionsCode = new FunctionRegister().getRegisterNo();
        } catch (Exception e) {
            LogUtil.e(TAG, "硬件功能号获取失败：" + e);
            functionsCode = 0;
        }
    }

    @Override
    public boolean isHaveModule(STModuleType type) {
        // Tests the bit at the type's ordinal: with code 5 (binary 101), ordinal 2 gives (5>>2)&1
        // = 1, present, and ordinal 1 gives 0, absent.
        return (functionsCode >> type.ordinal() & 1) != 0;
    }
}
