/*
 * Extends IConfigure with operations for one ONU type. init registers that type's commands with a
 * CommandManager, and the other methods query or change the device. Five methods declare
 * IOException and InterruptedException, while clearConfig declares SQLException instead.
 */
package com.ralvivan.support.newonu.cmd.gather;

import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 某一类型 ONU 的配置管理: 向命令管理器登记本类型的命令, 并提供内部使用的操作
 */
public interface IConfigureAdmin extends IConfigure {
    void init(CommandManager manager);

    LLIDReleated getLLIDReleated() throws IOException, InterruptedException;

    boolean map2LanOn() throws IOException, InterruptedException;

    boolean map2LanOff() throws IOException, InterruptedException;

    boolean clearConfig() throws SQLException;

    int getRate();

    List<RawWan> getRawWans() throws IOException, InterruptedException;

    OpticalSocket getSfpMode() throws IOException, InterruptedException;
}
