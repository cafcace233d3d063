/*
 * Reads the manufacturer OUI with "tcapi get DeviceInfo_devParaDynamic ManufacturerOUI" and
 * returns it as a String. parse scans the CRLF-separated reply and returns the first value that
 * BaseOnuTool.getPatternValue extracts with the anchored uppercase-alphanumeric pattern; any later
 * lines are not looked at. An empty reply, or one where no line yields a value, ends in a
 * ParseException at offset 0.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetManufacturerOUI implements ICommand {

        @Override
        public void register(CommandManager commandManager) {
            // The command is registered under EG_GET_CPE_MANUFACTUREROUI. A null manager is
            // skipped without error.
            if (null != commandManager) {
                Cmd cmd = new Cmd2Impl();
                cmd.id = Cmd1Enum.EG_GET_CPE_MANUFACTUREROUI.ordinal();
                cmd.name = Cmd1Enum.EG_GET_CPE_MANUFACTUREROUI.toString();
                cmd.attribute = 196608;
                cmd.waitTime = 17 * 1000;
                cmd.command = this;
                commandManager.register(cmd);
            }
        }


        @Override
        public <V> V parse(String rst) throws ParseException {
            if (!TextUtils.isEmpty(rst)) {
                String[] lines = rst.split("\r\n");
                for (String line : lines) {
                    String info = BaseOnuTool.getPatternValue(line, "^[A-Z0-9]+$");
                    if (!TextUtils.isEmpty(info)) {
                        return (V) info;
                    }
                }
            }

            throw new ParseException("命令没有返回", 0);
        }

        @Override
        public String genCmd(Object... args) {
            return "tcapi get DeviceInfo_devParaDynamic ManufacturerOUI";
        }

}
