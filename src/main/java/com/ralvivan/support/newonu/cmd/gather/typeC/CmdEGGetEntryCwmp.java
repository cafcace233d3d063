package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.ConnReqState;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.InformState;

import java.text.ParseException;

/**
 * <h1>
 * 获取配置是否成功(通过CONN_STATUE参数只要是?能上发Inform包就可以)\n
 * CDATA:
 * <ul>
 * <li>
 * <p>
 * send(华为关公,天邑关公,中兴关公,华为孔雀)
 * <ul>
 * <li>tcapi show Cwmp_Entry
 * <li>+++getting device RespTime3
 * <p>
 * recv(华为关公,天邑关公,中兴关公,华为孔雀)
 * <ul>
 * <li>CTMG Cwmp_Entry:
 * <li>CwmpOpenFlag=1
 * <li>AcsConnStatus=5
 * <li>Inform_Num=12
 * <li>Inform_Event=M Subscription
 * <li>Inform_Status=1
 * <li>Transfer_Flag=0
 * <li>+++getting device RespTime3
 * <li>OK
 * <li>
 * <p>
 * <ul>
 * <li>AcsConnStatus
 * <li>1/2/4成功后可以上传acs平台/255
 * <li>4:获取acs server超时
 * <li>5:无返回值
 * 3:acs server 返回404无实际解释
 * <p>
 * <ul>
 * <li>Inform_Status
 * <li>0:gateway is booting
 * <li>1:No report(No remote wan connect)设置ipoe/pppoe拨号(pppoe拨号成功后才可以通信)
 * <li>2:No report(remote wan is invalid)该情况在正常未使用过的设备基本上不存在
 * <li>3:No report(wan DNS is null)设置再次拨号
 * <li>4:No report(invalid acs config)设置重新下发
 * <li>5:No report(ACS resolve fail)设置重新下发
 * <li>6:Report(No response)如果设置能下发(需验证是不是设置成功)
 * <li>7:Report(Session interrupt)
 * <li>8:Report success
 * <p>
 * <ul>
 * <li>Transfer_Flag
 * <li>0/5:加载
 * <li>3成功/4失败
 * <ul>
 * <li>Srouce Tag device account:
 * <li>registerStatus:
 * <li>registerResult:1
 * <p>
 * <ul>
 * <li>registerStatus
 * <li>0:默认
 * <li>1:设置普通账号,失败重置
 * <li>2:恢复出厂
 * <li>3:初始化为127.0.0.1
 * <li>5:设置普通账号,成功
 * <li>6:恢复出厂失败
 * <li>7:重启网关
 * <p>
 * registerResult
 * <li>1:设置普通账号成功
 * <li>2:设置普通账号失败,重置
 * <li>3:恢复出厂成功
 * <li>4:恢复出厂失败,保持当前状态
 */
class CmdEGGetEntryCwmp implements ICommand {

    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_ENTRY_CWMP.ordinal();
            cmd.name = Cmd1Enum.EG_GET_ENTRY_CWMP.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        return "tcapi show Cwmp_Entry";
    }

    /**
     * Builds an ItmsStatus from the AcsConnStatus and Inform_Status lines. The issue result is
     * always left null.
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // If no AcsConnStatus line arrives, the state stays NO_REMOTE_REQ. If no Inform_Status
        // line arrives, the state stays UNKNOWN_ERROR.
        ConnReqState connReqState = ConnReqState.NO_REMOTE_REQ;
        InformState informState = InformState.UNKNOWN_ERROR;

        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // Lines are split only on "\r\n". Output joined by bare "\n" stays one line and is
            // matched as a whole.
            String[] data = str.split("\r\n");
            for (String value : data) {
                String stemp;
                value = value.trim();
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("AcsConnStatus")) {
                        stemp = HisenseTool.getDigit(value);
                        // 999 is kept when no digits are found, so the switch falls to its
                        // default.
                        int digit = 999;
                        if (!TextUtils.isEmpty(stemp)) {
                            digit = Integer.parseInt(stemp);
                        }
                        // Only 1 and 2 change the state. Every other code, such as 4 or 5, gives
                        // NO_REMOTE_REQ. For the sample line AcsConnStatus=5 the result is
                        // NO_REMOTE_REQ.
                        switch (digit) {
                            case 1: //成功,但是不一定上传acs平台
                                connReqState = ConnReqState.SESSION_INT;
                                break;
                            case 2: // 类似于成功
                                connReqState = ConnReqState.CONN_REQ_SUCCESS;
                                break;
                            default:
                                connReqState = ConnReqState.NO_REMOTE_REQ;
                                break;
                        }
                        // These breaks leave the for loop, not the switch. Any Inform_Status line
                        // after a matching AcsConnStatus line is then never read.
                        if (value.contains("CONN_REQ_SUCCESS")) {
                            break;
                        } else if (value.contains("CONN_REQ_FAIL")) {
                            connReqState = ConnReqState.CONN_REQ_FAIL;
                            break;
                        } else if (value.contains("SESSION_INT")) {
                            break;
                        }
                    } else if (value.contains("Inform_Status")) {
                        stemp = HisenseTool.getDigit(value);
                        int digit = 999;
                        if (!TextUtils.isEmpty(stemp)) {
                            digit = Integer.parseInt(stemp);
                        }
                        // The codes 0 to 8 follow the Inform_Status table above. Anything else,
                        // including the 999 sentinel, gives UNKNOWN_ERROR. For the sample
                        // Inform_Status=1 the result is NO_REPORT_NO_REMOTE_WAN_CONN.
                        switch (digit) {
                            case 0:
                                informState = InformState.NO_REPORT_GATEWAY_IS_BOOTING;
                                break;
                            case 1:
                                informState = InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                                break;
                            case 2:
                                informState = InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                                break;
                            case 3:
                                informState = InformState.NO_REPORT_WAN_DNS_IS_NULL;
                                break;
                            case 4:
                                informState = InformState.NO_REPORT_INVALID_ACS_CONFIG;
                                break;
                            case 5:
                                informState = InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                                break;
                            case 6:
                                informState = InformState.REPORTED_NO_RESPONSE;
                                break;
                            case 7:
                                informState = InformState.SESSION_INTERRUPT;
                                break;
                            case 8:
                                informState = InformState.REPORTED_SUCCESS;
                                break;
                            default:
                                informState = InformState.UNKNOWN_ERROR;
                                break;
                        }
                    }
                }
            }
        }
        return (V) new ItmsStatus(informState, null, connReqState);
    }
}
