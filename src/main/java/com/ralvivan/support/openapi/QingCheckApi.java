package com.ralvivan.support.openapi;

/**
 * ONU clear-out ("清查") of the external test module.
 */
public class QingCheckApi {

    public interface QingCheckResultCallback {
        void onRevState(int state, String msg);

        void onRevQingChececkState(int count);
    }
}
