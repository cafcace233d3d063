package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.content.Context;

import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.cmd.gather.BaseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;

/**
 * The operations both Hisense (EcoNet) types serve with the same commands. A subclass registers
 * its package's commands in init and finds them by their Cmd1Enum name.
 */
public abstract class HisenseConfigureAdmin extends BaseConfigureAdmin {
    protected CommandManager manager;

    protected HisenseConfigureAdmin(final Context context, final Power.IPower power) {
        super(context, power);
    }

    /**
     * @return the id of the package's command with this Cmd1Enum name
     */
    protected abstract int id(String name);

    protected final Object run(String name, Object... args) throws IOException, InterruptedException {
        return manager.execute(manager.getCmdByID(id(name)), args);
    }

    /**
     * Neither type has a command to write ITMS settings.
     */
    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        return false;
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        return true;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        // Cwmp_Entry gives the inform and connection-request states, deviceAccount_Entry the issue result.
        ItmsStatus cwmp = (ItmsStatus) run("EG_GET_ENTRY_CWMP");
        ItmsStatus account = (ItmsStatus) run("EG_GET_ENTRY_DEVICE_ACCOUNT");
        return new ItmsStatus(cwmp.getInformState(), account.getIssueResult(), cwmp.getConnReqState());
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        return (boolean) run("EG_GET_OPTICAL_STATE");
    }

    @Override
    public OpticalSocket getSfpMode() throws IOException, InterruptedException {
        return (OpticalSocket) run("EG_SFP_MODE_DISPLAY");
    }

    /**
     * The switch MIB of the PON port; a device without it (no packets counted) is read through
     * ponmgr.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        WanStatistics statistics = (WanStatistics) run("EG_GET_PON_RTX_STATIC");
        if (!"0".equals(statistics.packetsSent) || !"0".equals(statistics.packetsReceived)) return statistics;
        return (WanStatistics) run("EG_GET_PON_RTX_STATIC2");
    }

    /**
     * SIP and H.248 settings are kept in five tcapi tables, read one after the other.
     */
    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        return ((VoIP) run("EG_GET_VOIPBASICCOMMON"))
                .merge((VoIP) run("EG_GET_VOIPBASICENTRY0"))
                .merge((VoIP) run("EG_GET_VOIPADVANCEDCOMMON"))
                .merge((VoIP) run("EG_GET_VOIPH248_COMMON"))
                .merge((VoIP) run("EG_GET_VOIPH248_ENTRY0"));
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        return (VoIPCommon.VoipStatus) run("EG_GET_VOIP_STATUS");
    }

    @Override
    public boolean getDhcpServerState() throws IOException, InterruptedException {
        return (boolean) run("EG_GET_DHCP_STATE");
    }
}
