/*
 * Switches ONU power directly on the handheld through the SystemOper singleton, using either a
 * two-pin or a three-pin power line. On the three-pin route, powerOn first starts a busybox TFTP
 * server in the background that serves a product-specific directory. The chosen pin type is kept
 * in a field so powerOff acts on the same line. OnuState caches the power flag, and isPowerOn
 * combines it with the hardware reading.
 */
package com.ralvivan.support.newonu.core.platform.power;

import android.util.Log;

import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.CommunicateShell;

import java.util.List;

public class PowerPdaImpl implements Power.IPower {

    private SystemOper operate = null;
    /**
     * Only powerOn changes this value, so a powerOff without an earlier powerOn uses the two-pin
     * line.
     */
    private SystemOper.ONUPinType pinType = SystemOper.ONUPinType.ONU2Pin;
    private OnuState mOnuState = OnuState.getInstance();

    @Override
    public boolean powerOn() {
        if (!checkProduct()) {
            mOnuState.setPowerOnState(false);
            return false;
        }

        // The two-pin route is taken only when the Q module is present and the product is not
        // ST317. ST317 always goes three-pin and serves /data/widevine/; other products on the
        // three-pin route serve /data2/onu_sys/.
        boolean isHaveQApi = StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q);

        SystemOper.Product product = operate.getProduct();
        if (isHaveQApi && product != SystemOper.Product.ST317){
            pinType = SystemOper.ONUPinType.ONU2Pin;

        }else {
            String path;
            switch (product) {
                case ST317:
                    path = "/data/widevine/";
                    break;

                default:
                    path = "/data2/onu_sys/";
                    break;
            }
            // The TFTP thread is not awaited, so power-on continues while the server is still
            // starting.
            startTFTP(path);
            pinType = SystemOper.ONUPinType.ONU3Pin;
        }
        try {
            operate.onuPowerOn(pinType);
            mOnuState.setPowerOnState(true);

            return true;

        } catch (IllegalStateException e) {
            Log.e("OnuPower", "powerOn: ", e);
            return false;
        }
    }

    @Override
    public boolean powerOff() {
        // Returns true even when SystemOper is unavailable and nothing was switched.
        if (checkProduct()) {
            operate.onuPowerOff(pinType);
            mOnuState.setPowerOnState(false);

        }
        return true;

    }

    @Override
    public boolean isPowerOn() {

        // All three must hold: a SystemOper instance exists, the cached flag is set, and the
        // hardware reports power.
        return checkProduct() && mOnuState.isPowerOnState() && operate.isONUPowered();
    }

    private boolean checkProduct() {


        // Fetches the singleton again on every call and caches it in operate; the other methods
        // use operate only after this returns true.
        operate = SystemOper.getInstance();
        return operate != null;
    }

    /**
     * 在后台启动busybox tftp服务
     */
    private void startTFTP(final String path) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                //杀死busybox
                CommunicateShell.postShellComm("busybox killall busybox");
                // udpsvd listens on UDP port 69 on every local address and runs tftpd for each
                // request; the -c option lets clients create files under path.
                CommunicateShell.postShellComm("busybox udpsvd -vE 0 69 busybox tftpd -c " + path + "&");
                List<String> res;
                res = CommunicateShell.postShellComm("ps | grep busybox");
                for (String line : res) {
                    if (line.contains("busybox")) {
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * PDA power has no simulate or keep-alive mode, so all three of these methods always throw.
     */
    @Override
    public boolean powerOnSimulate() {
        throw new UnsupportedOperationException("PDA不支持");
    }

    @Override
    public boolean powerOffSimulate() {
        throw new UnsupportedOperationException("PDA不支持");
    }

    @Override
    public boolean keepLive() {
        throw new UnsupportedOperationException("PDA不支持");
    }
}
