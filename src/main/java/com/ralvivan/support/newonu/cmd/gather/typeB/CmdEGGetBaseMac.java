/*
 * Runs "addr show" and returns what BroadcomTool.parseBaseMac makes of the first line that splits
 * into exactly six colon-separated parts. Empty output, or output with no such line, throws
 * ParseException. register sets no waitTime, unlike the other commands here, so the Cmd keeps its
 * own default.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdEGGetBaseMac implements ICommand {
    private static final String TAG = CmdEGGetBaseMac.class.getSimpleName();

    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_BASE_MAC.ordinal();
            cmd.name = Cmd1Enum.EG_GET_BASE_MAC.toString();
            cmd.attribute = 196608;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        return "addr show";
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        if (!TextUtils.isEmpty(ret)) {
            String[] rets = ret.split("\r\n");
            for (String line : rets) {
                // Every line, empty ones included, is logged at debug level before it is filtered.
                SenterLog.d(TAG, "wan mac:" + line);
                if (!TextUtils.isEmpty(line)) {
                    // A line such as "aa:bb:cc:dd:ee:ff" splits into six parts and is parsed,
                    // while lines with a different count are skipped.
                    if (line.split(":").length == 6) {
                        return (V) BroadcomTool.parseBaseMac(line);
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
