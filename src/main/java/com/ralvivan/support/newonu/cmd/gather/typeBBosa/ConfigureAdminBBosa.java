/*
 * Reuses every operation of ConfigureAdminB with this family's command set. The parent's final
 * init stores the manager and calls the overridden register below. run resolves each operation
 * name through the overridden idOf against this package's Cmd1Enum. The same operation names
 * therefore reach this family's commands. This set adds set commands, the per-PON-type E_ and G_
 * queries and the OMCI commands, but has no WAN create command.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.content.Context;

import com.ralvivan.support.newonu.cmd.gather.typeB.ConfigureAdminB;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;

/**
 * ONU type B-Bosa configuration: the Broadcom operations of {@link ConfigureAdminB} served by this
 * family's own commands.
 */
public final class ConfigureAdminBBosa extends ConfigureAdminB {

    public ConfigureAdminBBosa(final Context context, final Power.IPower power) {
        super(context, power);
    }

    /**
     * Registers all commands supported by this ONU type with the given manager.
     */
    @Override
    protected void register(final CommandManager manager) {
        // With no create-WAN command in this list, createWan's run has a command only if the
        // manager returns one for that id. Without one, createWan reports FAIL.
        new CmdEGDelWanInstance().register(manager);
        new CmdEGGetAcsRegisterStatusResult().register(manager);
        new CmdEGGetAreaCode().register(manager);
        new CmdEGGetBaseMac().register(manager);
        new CmdEGGetBias().register(manager);
        new CmdEGGetCPEHardwareVersion().register(manager);
        new CmdEGGetCPEManufacturer().register(manager);
        new CmdEGGetCPEManufacturerOUI().register(manager);
        new CmdEGGetCPEModelName().register(manager);
        new CmdEGGetCPEProductClass().register(manager);
        new CmdEGGetCPESN().register(manager);
        new CmdEGGetCPESoftwareVersion().register(manager);
        new CmdEGGetDevInfo().register(manager);
        new CmdEGGetIsResetBoot().register(manager);
        new CmdEGGetLaserRx().register(manager);
        new CmdEGGetLaserTx().register(manager);
        new CmdEGGetLoidAuth().register(manager);
        new CmdEGGetLoidInfo().register(manager);
        new CmdEGGetMappingLan().register(manager);
        new CmdEGGetRate().register(manager);
        new CmdEGGetSimulationMode().register(manager);
        new CmdEGGetTAccessType().register(manager);
        new CmdEGGetTR069ACSConnectionRequestPassword().register(manager);
        new CmdEGGetTR069ACSConnectionRequestUsername().register(manager);
        // With these set commands registered, operations such as setLoidAuthInfo and setItmsConfig
        // reach the device here, whereas for type B they return false when the manager has no
        // command for those ids.
        new CmdEGSetLoidInfo().register(manager);
        new CmdEGSetOpticalMapping2Lan().register(manager);
        new CmdEGSetSimulationMode().register(manager);
        new CmdEGSetTR069ACSConnectionRequestPassword().register(manager);
        new CmdEGSetTR069ACSConnectionRequestUsername().register(manager);
        new CmdEGSetTR069ACSPassword().register(manager);
        new CmdEGSetTR069ACSURL().register(manager);
        new CmdEGSetTR069ACSUsername().register(manager);
        new CmdEGTFTPUpdateSoftVersion().register(manager);
        // The E_ and G_ queries let getLoidAuthStatus, getEponAuthStatus, getLLIDReleated and the
        // GPON operations branch on the recorded PON type instead of falling back to the shared
        // EG_ commands.
        new CmdEGetEponReg().register(manager);
        new CmdEGetLLID().register(manager);
        new CmdEGetLoidAuth().register(manager);
        new CmdGGetGPONPassword().register(manager);
        new CmdGGetGPONSN().register(manager);
        new CmdGGetGponReg().register(manager);
        new CmdGGetLoidAuth().register(manager);
        new CmdGGetPonTContAllocId().register(manager);
        new CmdGGetPonTContNum().register(manager);
        new CmdGPullOMCI().register(manager);
        new CmdGSetCatchOMCI().register(manager);
        new CmdGSetGPONPassword().register(manager);
        new CmdGSetGPONSN().register(manager);
    }

    @Override
    protected int idOf(String name) {
        // Same scan as the parent, but against the Cmd1Enum named in this package, whose ordinals
        // need not match type B's. A name missing from it gives -1.
        return ordinalOf(Cmd1Enum.class, name);
    }
}
