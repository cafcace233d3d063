/*
 * Platform-neutral contract for running an ONU: powering it, opening and closing the path to its
 * command line, initialising, rebooting or resetting it, mirroring its traffic, and reaching its
 * settings through IConfigure.
 */
package com.ralvivan.support.newonu.helper;

import com.ralvivan.support.newonu.beans.NetMirrorBean;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * 某一平台上对 ONU 的操作: 供电、通往 ONU 命令行的通道与配置
 */
public interface IHelper {
    void setOnuStateListener(ONUHelper.OnuStateListener listener);

    boolean powerOn(ONUHelper.WorkMode mode);

    boolean powerOff();

    boolean createChannel();

    boolean destroyChannel();

    boolean isChannelConnected();

    OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean recoveryConfig);

    boolean destroy();

    boolean reboot();

    boolean reset();

    boolean setNetMirror(NetMirrorBean netMirrorBean);

    IConfigure getConfigure();

    void setCallback(ONUHelper.Callback callback);
}
