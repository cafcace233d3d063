/*
 * Registers a command that lists the test WAN instances and returns a List of String holding the
 * text after each "WAN InstID:" marker in the reply. parse splits the reply into lines, collects
 * the matching suffixes in order, then copies them into the returned list.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * sendcmd 71 wancdbg lsttestwan
 * 例：
 * [WanSlectInfo]
 * WAN InstID:8_TR069_V4
 * WAN InstID:7_WANIP_V4_VOICE
 * <p>
 * sendcmd 71 wancdbg lsttestwan
 * read command success.
 * [WanSlectInfo]
 * WAN InstID:7_SMD_SAVE
 */
class CmdEGGetWanIndex implements ICommand {
    private final static String TAG = CmdEGGetWanIndex.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_WAN_INDEX.ordinal();
        cmd.name = Cmd1Enum.EG_GET_WAN_INDEX.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return Wan index list
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        if (!TextUtils.isEmpty(str)) {
            String[] res = str.split("\r\n");
            List<String> list = new ArrayList<String>();
            ArrayList<String> indexs = new ArrayList<String>();
            if (res.length > 0) {
                for (String m : res) {
                    // For "WAN InstID:8_TR069_V4" the split gives ["", "8_TR069_V4"], and the
                    // second element is kept untrimmed. Lines without the marker give one element
                    // and are skipped.
                    String[] arr = m.split("WAN InstID:");
                    if (arr.length > 1) {
                        indexs.add(arr[1]);
                    }
                }
                for (String index : indexs) {
                    try {
                        list.add(index);
                    } catch (Exception e) {
                        SenterLog.e(TAG, e.toString());
                    }
                }
                // A non-empty reply with no marker returns an empty list rather than throwing, and
                // duplicate entries are kept.
                return (V) list;

            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 wancdbg lsttestwan";
    }


}
