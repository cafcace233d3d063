/*
 * Sends laser temperature --read and returns, as a String, the digits that BroadcomTool.getDigit
 * takes from the first reply line containing a lowercase c. register sets a waitTime of 17000 on
 * top of the usual fields. parse throws ParseException when the reply is empty or no line contains
 * c.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 查询模块温度
 */
class CmdEGGetTemperature implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TEMPERATURE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TEMPERATURE.toString();
            cmd.attribute = 65536 * 3;
            // Only this command and the voltage command set waitTime; the others here leave the
            // Cmd default.
            cmd.waitTime = 17000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String rsp) throws ParseException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            // The echoed command text holds no c, so it is passed over. The test is
            // case-sensitive, so an uppercase C does not count.
            if (!TextUtils.isEmpty(head) && head.contains("c")) {
                return (V) BroadcomTool.getDigit(head);
            }
        }

        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "laser temperature --read";
    }
}
