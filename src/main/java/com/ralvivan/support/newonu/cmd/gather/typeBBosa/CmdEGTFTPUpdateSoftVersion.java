/*
 * Registers and builds a TFTP download command for a software image, choosing the option by PON
 * type, and judges the reply only by its text. genCmd needs three parameters in order: an
 * OnuConst.PonType, the file name and the server address. Its wait time of 170 * 1000 is ten times
 * the 17 * 1000 used by the setters here.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class CmdEGTFTPUpdateSoftVersion implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            command.id = Cmd1Enum.EG_TFTP_UPDATE_VERSION.ordinal();
            command.name = Cmd1Enum.EG_TFTP_UPDATE_VERSION.toString();
            command.attribute = 196608;
            command.waitTime = 170 * 1000;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public String genCmd(Object... params) {
        params = BaseOnuTool.checkParams(3, params);
        OnuConst.PonType ponType = (OnuConst.PonType) params[0];
        // Both strings are checked for line breaks before the switch runs. A bad value therefore
        // throws even when the PON type is not handled.
        String softFileName = requireSingleLine((String) params[1]);
        String dstIp = requireSingleLine((String) params[2]);
        // GPON gives "-t ig" and EPON gives "-t ie"; e.g. GPON with file "fw.bin" gives "tftp -g
        // -t ig -f fw.bin" followed by the address. Any other PonType throws RuntimeException.
        switch (ponType) {
            case GPON:
                return String.format("tftp -g -t ig -f %s %s", softFileName, dstIp);
            case EPON:
                return String.format("tftp -g -t ie -f %s %s", softFileName, dstIp);
        }
        throw new RuntimeException();
    }

    private static String requireSingleLine(String value) {
        if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("value must not contain line breaks");
        }
        return value;
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        // An empty reply, or one containing the lowercase text "time", counts as FAIL. Any other
        // reply, whatever it says, counts as SUCCESS.
        if (TextUtils.isEmpty(originalStr) || originalStr.contains("time")) {
            return BroadcomTool.<V>retStandardParse("FAIL");
        } else {
            return BroadcomTool.<V>retStandardParse("SUCCESS");
        }
    }

}
