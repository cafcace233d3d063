/*
 * GPON registration status: the register/auth state inherited from XPonAuthCommon plus the ONU's
 * registration stage and a PON id, each set through setters and null until set.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * GPON 注册认证状态
 */
public final class GponAuthStatus extends XPonAuthCommon {
    /**
     * GPON ONU 注册状态 O1-O7
     */
    public enum RegStatus {
        /**
         * The first seven follow the ITU-T O1 to O7 order, so ordinal()+1 gives the O number;
         * REG_INVALID_STATE is an eighth value with no O state.
         */
        REG_INIT, REG_STANDBY, REG_SN, REG_RANGING, REG_OPERATION, REG_POPUP, REG_EMERGENCY_STOP, REG_INVALID_STATE
    }

    private RegStatus regStatus;
    private String ponId;

    public RegStatus getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(RegStatus regStatus) {
        this.regStatus = regStatus;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }
}
