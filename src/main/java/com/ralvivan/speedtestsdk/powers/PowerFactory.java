package com.ralvivan.speedtestsdk.powers;

import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

/**
 * 供电实现工厂
 */
public class PowerFactory {
    private static final int POWER_TIME_OUT = 3000;

    /**
     * The super module is powered by the box it sits in, over BTChannel (0xA1); the AP box
     * (SpeedTestAPBox) powers itself and its manager does not keep the power.
     */
    public static IPower getPowerImpl(SuperModuleConst.ProcessEnum plant) {
        return new PowerBoxImpl();
    }

    /**
     * 盒子供电：回应第9字节 0x10 上电成功，0x20 断电成功
     */
    private static class PowerBoxImpl implements IPower {
        @Override
        public boolean powerOn() throws InterruptedException {
            return setPower(NewCommandGenerator.SuperModulPowerOn.genCmd(), (byte) 0x10);
        }

        @Override
        public boolean powerOff() throws InterruptedException {
            return setPower(NewCommandGenerator.SuperModulPowerOff.genCmd(), (byte) 0x20);
        }

        private boolean setPower(byte[] cmd, byte success) throws InterruptedException {
            try {
                byte[] reply = BTChannel.writeSync(cmd, POWER_TIME_OUT);
                return reply.length > 9 && reply[9] == success;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
