/*
 * Registration status types for the network manager: fine-grained REGISTER_STATE values, coarse
 * REGISTER_PROCESS stages, and RegisterProcess, which pairs a fixed state with the stage its
 * subclass derives from it. The private constructor leaves the class as a holder of nested types
 * only.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 网管(ACS)注册状态
 */
public final class AcsRegStatus {
    private AcsRegStatus() {
    }

    /**
     * 注册的细分状态
     */
    public enum REGISTER_STATE {
        REGISTER_POK,
        REGISTER_OK,
        REGISTER_OLT,
        REGISTER_OLT_OK,
        REGISTER_OLT_FAIL,
        REGISTER_OLT_TIMEOUT,
        REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST,
        REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR,
        REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT,
        REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE,
        REGISTER_OLT_OK_CONNECT_ITMS,
        REGISTER_CHANNELING,
        REGISTER_CHANNEL_OK,
        REGISTER_CHANNEL_FAIL,
        REGISTER_NOACCOUNT_LIMITED,
        REGISTER_NOACCOUNT_NOLIMITED,
        REGISTER_NOUSER_LIMITED,
        REGISTER_NOUSER_NOLIMITED,
        REGISTER_NOMATCH_LIMITED,
        REGISTER_NOMATCH_NOLIMITED,
        REGISTER_REGISTED,
        REGISTER_TIMEOUT,
        REGISTER_OK_DOWN_BUSINESS,
        REGISTER_DOWN_INIT,
        REGISTER_DOWN_BUSINESS_NO,
        REGISTER_NOAUTH_NORESULT,
        REGISTER_DOWN_BUSINESS_FAIL,
        REGISTER_DOWN_BUSINESS_TIMEOUT,
        REGISTER_DOWN_TIMEOUT
    }

    /**
     * 注册所处阶段
     */
    public enum REGISTER_PROCESS {
        /**
         * Declaration order runs from START to SUCCESS, so ordinal() follows the same order.
         */
        START, REGISTER_OLT, REGISTER_ACS, DOWN_MANAGER_CHANNEL, DOWN_BUSINESS, SUCCESS
    }

    /**
     * 注册状态及其所处阶段, 阶段由各类型 ONU 按自己的状态划分
     */
    public abstract static class RegisterProcess {
        /**
         * Final and set once in the constructor; protected so subclasses can read it when mapping
         * it to a stage.
         */
        protected final REGISTER_STATE registerState;

        public RegisterProcess(REGISTER_STATE registerState) {
            this.registerState = registerState;
        }

        public REGISTER_STATE getRegisterState() {
            return registerState;
        }

        public abstract REGISTER_PROCESS getRegisterProcess();
    }
}
