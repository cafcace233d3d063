/*
 * Switches ONU power through the box over a transmission channel, sending BoxCmdGenerator frames
 * and judging each reply with the same constant's isOK. Each exchange writes one frame and then
 * reads once with a 3000 timeout. The synchronized methods stop exchanges on this instance from
 * interleaving. Results are recorded in the shared OnuState singleton, which isPowerOn reports
 * without contacting the box.
 */
package com.ralvivan.support.newonu.core.platform.power;

import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.core.platform.cmd.BoxCmdGenerator;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.transmit.ITransmissionChannel;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

public class PowerBluetoothBoxImpl implements Power.IPower {
    private final static String TAG = PowerBluetoothBoxImpl.class.getSimpleName();
    private ITransmissionChannel mChannel;

    public PowerBluetoothBoxImpl(ITransmissionChannel mChannel) {
        this.mChannel = Preconditions.checkNotNull(mChannel);
    }

    /**
     * Field initialisers run before the constructor body, so mOnuState is already set when the
     * constructor runs, even though it is declared after it.
     */
    private OnuState mOnuState = OnuState.getInstance();

    @Override
    public boolean powerOn() {
        return setOnuPower(true);
    }

    @Override
    public boolean powerOff() {
        return setOnuPower(false);
    }

    @Override
    public boolean isPowerOn() {
        return mOnuState.isPowerOnState();
    }

    @Override
    public boolean powerOnSimulate() {
        return setOnuPowerSimulate(true);
    }

    @Override
    public boolean powerOffSimulate() {
        return setOnuPowerSimulate(false);
    }

    @Override
    public synchronized boolean keepLive() {
        // An empty array takes genCmd's default-payload path, the same as calling it with no
        // arguments.
        byte[] cmd = BoxCmdGenerator.keepLive.genCmd(new String[0]);
        try {
            mChannel.write(cmd);
            try {
                byte[] read = mChannel.read(3000);
                // A keepLive reply, good or bad, leaves the power flag unchanged; only an
                // IOException below marks the ONU as off.
                return BoxCmdGenerator.keepLive.isOK(read);
            } catch (InterruptedException e) {
                SenterLog.e(TAG, "终止", e);
                return false;
            }
        } catch (IOException e) {
            SenterLog.e(TAG, e);
            mOnuState.setPowerOnState(false);
            return false;
        }
    }

    private synchronized boolean setOnuPower(boolean open) {
        BoxCmdGenerator cmdGenerator;
        if (open) {
            cmdGenerator = BoxCmdGenerator.powerOn;
        } else {
            cmdGenerator = BoxCmdGenerator.powerOff;
        }
        byte[] cmd = cmdGenerator.genCmd();

        try {
            mChannel.write(cmd);
            try {
                byte[] read = mChannel.read(3000);
                // Outcomes map to state: a confirmed power-on sets the flag, a confirmed power-off
                // clears it, an unconfirmed power-on clears it, and an unconfirmed power-off sets
                // it.
                boolean isOK = cmdGenerator.isOK(read);
                if (open) {
                    mOnuState.setPowerOnState(isOK);
                } else {
                    mOnuState.setPowerOnState(!isOK);
                }

                return isOK;
            } catch (InterruptedException e) {
                SenterLog.e(TAG, "读取终止");
                return false;
            }
        } catch (IOException e) {
            // IOExceptions from both write and read end up here, because the inner catch only
            // handles interruption; the ONU is then recorded as off.
            SenterLog.e(TAG, e);
            mOnuState.setPowerOnState(false);
            return false;
        }
    }

    private synchronized boolean setOnuPowerSimulate(boolean open) {
        BoxCmdGenerator cmdGenerator;
        if (open) {
            cmdGenerator = BoxCmdGenerator.powerOnSimulate;
        } else {
            cmdGenerator = BoxCmdGenerator.powerOffSimulate;
        }
        byte[] cmd = cmdGenerator.genCmd();

        try {
            mChannel.write(cmd);
            try {
                byte[] read = mChannel.read(3000);
                // The state bookkeeping is the same as in setOnuPower, but with the 0xEA simulate
                // frames.
                boolean isOK = cmdGenerator.isOK(read);
                if (open) {
                    mOnuState.setPowerOnState(isOK);
                } else {
                    mOnuState.setPowerOnState(!isOK);
                }
                return isOK;

            } catch (InterruptedException e) {
                SenterLog.e(TAG, "终止", e);
                return false;
            }
        } catch (IOException e) {
            SenterLog.e(TAG, e);
            mOnuState.setPowerOnState(false);

            return false;
        }

    }

}
