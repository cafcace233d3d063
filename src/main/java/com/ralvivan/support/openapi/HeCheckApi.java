package com.ralvivan.support.openapi;

import java.util.List;

/**
 * ONU check ("核查") of the external test module.
 */
public class HeCheckApi {

    public interface HeCheckResultCallback {
        void onRevState(int state, String msg);

        void onRevHeChececkState(List<HeCheckInfoBean> records);
    }

    /** One ONU record: PON type, SN, password, LOID, LOID password, optical power. */
    public static class HeCheckInfoBean {
        public String pon;
        public String sn;
        public String pwd1;
        public String loid;
        public String pwd2;
        public String opm1;
    }
}
