package com.ralvivan.support.newonu.cmd.manager;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 命令管理: 各类型 ONU 的命令在此登记; 执行时把命令文本经 ONU 的命令行发出,
 * 在命令的等待时间内取回回复, 交给命令解析
 */
public class CommandManager {
    private static final String TAG = "CommandManager";

    /**
     * 通往 ONU 命令行的通道(PDA 的会话或蓝牙盒的转发)
     */
    public interface CommandLine {
        /**
         * 发出一条命令, 返回设备的回复文本(行以 "\r\n" 分隔)
         */
        String send(Cmd cmd, String text) throws IOException, InterruptedException;
    }

    private final Map<Integer, Cmd> cmds = new HashMap<>();
    private final CommandLine commandLine;

    public CommandManager(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    public synchronized void register(Cmd cmd) {
        cmds.put(cmd.id, cmd);
    }

    public synchronized Cmd getCmdByID(int id) {
        return cmds.get(id);
    }

    /**
     * @return 命令解析的结果
     * @throws IOException 通道出错, 或回复无法解析
     */
    public Object execute(Cmd cmd, Object... args) throws IOException, InterruptedException {
        String text = cmd.command.genCmd(args);
        SenterLog.d(TAG, "execute " + cmd);
        String reply;
        // One command at a time on the line, so a reply is never taken for another command's.
        synchronized (commandLine) {
            reply = commandLine.send(cmd, text);
        }
        try {
            return cmd.command.parse(reply);
        } catch (ParseException e) {
            throw new IOException(cmd + ": " + e.getMessage(), e);
        }
    }
}
