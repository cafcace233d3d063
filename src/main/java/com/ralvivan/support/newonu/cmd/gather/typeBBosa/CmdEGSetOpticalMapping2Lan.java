/*
 * Registers and builds a shell script that points the wan0 port's mirror configuration at one LAN
 * port for both received and sent traffic. genCmd takes the LAN port string and wraps it into a
 * mirror_cfg expression. It then sends that expression through a "bs" command inside an sh session
 * that ends with exit.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.Locale;

class CmdEGSetOpticalMapping2Lan implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            command.id = Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal();
            command.name = Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN.toString();
            command.attribute = 196608;
            command.waitTime = 17 * 1000;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public String genCmd(Object... params) {
        params = BaseOnuTool.checkParams(1, params);

        String lanPort = (String) params[0];
        // The port is checked for line breaks before formatting, because the result is sent as
        // CRLF-ended lines and a break would start a new shell line.
        if (lanPort != null && (lanPort.indexOf('\r') >= 0 || lanPort.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("value must not contain line breaks");
        }

        String mirrorCfg = String.format(
                Locale.ENGLISH,
                "mirror_cfg={rx_dst_port={port/index=%s},tx_dst_port={port/index=%s}}",
                lanPort, lanPort);

        // With lanPort "eth1" the middle line is: bs /b/c port/index=wan0
        // 'mirror_cfg={rx_dst_port={port/index=eth1},tx_dst_port={port/index=eth1}}'. The quotes
        // keep the whole expression as one shell word.
        return "sh\r\nbs /b/c port/index=wan0 " + shellQuote(mirrorCfg) + "\r\n" + "exit\r\n";

    }

    /**
     * Standard sh quoting: each embedded quote closes the quoted string, adds an escaped quote and
     * reopens it, so a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        return BroadcomTool.<V>retStandardParse("SUCCESS");
    }

}
