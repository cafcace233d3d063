/*
 * Reads the TR-069 (CWMP) settings with "tcapi show Cwmp" and fills a Tr069Config through its
 * setters. It sets the ACS URL, the ACS user name and password, and the connection-request user
 * name and password. parse walks the CRLF lines and, for each one that contains a known key
 * followed by "=", passes the value split off at "=" to the matching setter. Other keys, such as
 * acsInformInterval in the sample reply, are skipped. With that reply the config therefore comes
 * back with none of the five values set.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;

/**
 * <h1>
 * 获取当前配置
 * CDATA:
 * <table class="t1">
 * <p>
 * <p>
 * <li>
 * <p>
 * <li>send(华为关公,天邑关公,中兴关公,华为孔雀)
 * <ul>
 * <li>tcapi show Cwmp
 * <li>+++getting device RespTime3
 * <p>
 * <li>recv(华为关公,天邑关公,中兴关公,华为孔雀)
 * <ul>
 * <li>CTMG Cwmp:
 * <li>acsInformInterval=180
 * <li>+++getting device RespTime3
 * <li>OK
 */
class CmdEGGetItmsConfig implements ICommand {


    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_ITMSCONFIG.ordinal();
            cmd.name = Cmd1Enum.EG_GET_ITMSCONFIG.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        return "tcapi show Cwmp";
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Created up front so a reply with none of the keys still returns a config object; only an
        // empty or null reply throws.
        Tr069Config config = new Tr069Config();
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] data = str.split("\r\n");

            for (String value : data) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Each key includes its "=", so "acsUserName=" and "conReqUserName=" never match
                // each other's lines. Because the chain is else-if, a line is used by the first
                // key it contains.
                if (value.contains("acsUrl=")) {
                    config.setUrl(BaseOnuTool.getValue(value, "="));
                } else if (value.contains("acsUserName=")) {
                    config.setAcsUser(BaseOnuTool.getValue(value, "="));
                } else if (value.contains("acsPassword=")) {
                    config.setAcsPassword(BaseOnuTool.getValue(value, "="));
                } else if (value.contains("conReqUserName=")) {
                    config.setRequestUser(BaseOnuTool.getValue(value, "="));
                } else if (value.contains("conReqPassword=")) {
                    config.setRequestPassword(BaseOnuTool.getValue(value, "="));
                }
            }
        }
        return (V) config;
    }
}
