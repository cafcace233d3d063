package com.ralvivan.support.newonu.helper;

import android.content.Context;

import com.ralvivan.support.newonu.beans.NetMirrorBean;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.IConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.typeA.ConfigureAdminA;
import com.ralvivan.support.newonu.cmd.gather.typeB.ConfigureAdminB;
import com.ralvivan.support.newonu.cmd.gather.typeBBosa.ConfigureAdminBBosa;
import com.ralvivan.support.newonu.cmd.gather.typeC.ConfigureAdminC;
import com.ralvivan.support.newonu.cmd.gather.typeCSmart.ConfigureAdminCSmart;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * 各平台共用的部分: 命令经 {@link CommandManager} 走本平台的命令行通道, 配置由 ONU 类型的
 * {@link IConfigureAdmin} 管理
 */
public abstract class BaseHelper implements IHelper, CommandManager.CommandLine {
    private static final String TAG = "BaseHelper";
    private static final int PROBE_WAIT = 5000;
    protected final Context mContext;
    protected final Power.IPower mPower;
    private final CommandManager mCommandManager = new CommandManager(this);
    private volatile ONUHelper.OnuStateListener mListener;
    private volatile IConfigureAdmin mConfigureAdmin;

    protected BaseHelper(Context context, Power.IPower power) {
        mContext = context;
        mPower = power;
    }

    /**
     * @param args 蓝牙盒平台为盒子的蓝牙地址
     */
    public static IHelper getHelper(Context context, ONUHelper.Platform platform, String... args) {
        if (platform == ONUHelper.Platform.Pda) {
            return new PdaHelper(context);
        }
        if (args == null || args.length < 1) {
            throw new InvalidParameterException("蓝牙盒需要蓝牙地址");
        }
        return new BoxHelper(context, args[0]);
    }

    /**
     * Sends one command line on the platform's channel and returns the reply text.
     */
    protected abstract String sendLine(String text, int waitTime) throws IOException, InterruptedException;

    @Override
    public final String send(Cmd cmd, String text) throws IOException, InterruptedException {
        try {
            return sendLine(text, cmd.waitTime);
        } catch (IOException e) {
            ONUHelper.OnuStateListener listener = mListener;
            if (listener != null) listener.onConnectionError(e, cmd.id);
            throw e;
        }
    }

    @Override
    public void setOnuStateListener(ONUHelper.OnuStateListener listener) {
        mListener = listener;
    }

    @Override
    public boolean powerOn(ONUHelper.WorkMode mode) {
        return mode == ONUHelper.WorkMode.simulate ? mPower.powerOnSimulate() : mPower.powerOn();
    }

    @Override
    public boolean powerOff() {
        // The ONU's command line goes with its power.
        destroyChannel();
        return mPower.powerOff();
    }

    /**
     * Registers the ONU type's commands and records the PON type; with recoveryConfig the saved
     * configuration is written back to the ONU.
     */
    @Override
    public OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean recoveryConfig) {
        IConfigureAdmin admin;
        try {
            admin = findAdmin();
        } catch (IOException e) {
            SenterLog.e(TAG, e);
            return OnuConst.ErrorNO.FAIL;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return OnuConst.ErrorNO.FAIL;
        }
        admin.init(mCommandManager);
        try {
            if (!admin.setPonType(ponType)) return OnuConst.ErrorNO.FAIL;
        } catch (IOException e) {
            SenterLog.e(TAG, e);
            return OnuConst.ErrorNO.FAIL;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return OnuConst.ErrorNO.FAIL;
        }
        mConfigureAdmin = admin;
        if (recoveryConfig) admin.restoreConfig(null);
        return OnuConst.ErrorNO.SUCCESS;
    }

    /**
     * The ONU's type is told by the commands its command line knows: the smart Hisense gateways
     * list their WANs through prolinecmd, the other Hisense ONUs have prolinecmd without that.
     */
    private IConfigureAdmin findAdmin() throws IOException, InterruptedException {
        if (knows("prolinecmd waninfo display")) return new ConfigureAdminCSmart(mContext, mPower);
        if (knows("prolinecmd sfpmode display")) return new ConfigureAdminC(mContext, mPower);
        // Broadcom ONUs list their Customer Version; a BOSA build names itself there.
        String swversion = reply("swversion");
        if (swversion != null) {
            return swversion.contains("BOSA") ? new ConfigureAdminBBosa(mContext, mPower) : new ConfigureAdminB(mContext, mPower);
        }
        return new ConfigureAdminA(mContext, mPower);
    }

    /**
     * @return false when the shell or the tool answers that it has no such command
     */
    private boolean knows(String probe) throws IOException, InterruptedException {
        return reply(probe) != null;
    }

    /**
     * @return the probe's output, null when the shell or the tool answers that it has no such
     * command, or nothing answers
     */
    private String reply(String probe) throws IOException, InterruptedException {
        String reply;
        synchronized (this) {
            reply = sendLine(probe, PROBE_WAIT);
        }
        return reply.trim().isEmpty() || reply.contains("not found") || reply.contains("unknown command") ? null : reply;
    }

    @Override
    public boolean destroy() {
        mConfigureAdmin = null;
        return destroyChannel();
    }

    @Override
    public boolean reboot() {
        IConfigureAdmin admin = mConfigureAdmin;
        if (admin == null) return false;
        try {
            return admin.reboot();
        } catch (IOException | InterruptedException e) {
            SenterLog.e(TAG, e);
            return false;
        }
    }

    @Override
    public boolean reset() {
        IConfigureAdmin admin = mConfigureAdmin;
        if (admin == null) return false;
        try {
            return admin.reset();
        } catch (IOException | InterruptedException e) {
            SenterLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Maps the optical side to the LAN through the configure admin; false where the ONU type has
     * no such command.
     */
    @Override
    public boolean setNetMirror(NetMirrorBean netMirrorBean) {
        IConfigureAdmin admin = mConfigureAdmin;
        if (admin == null) return false;
        try {
            return admin.map2LanOn();
        } catch (IOException | InterruptedException e) {
            SenterLog.e(TAG, e);
            return false;
        }
    }

    @Override
    public IConfigure getConfigure() {
        return mConfigureAdmin;
    }

    @Override
    public void setCallback(ONUHelper.Callback callback) {
    }
}
