/*
 * Each constant describes one device command as a command byte plus a default content, and genCmd
 * builds the full frame from them: 8 header bytes, then the content, then 4 tail bytes. The
 * constructor sets the header's fixed bytes and command byte once, while combineCmd fills in the
 * two length bytes and the first two tail bytes on every call. Callers either use the default
 * content or pass their own as a string or a byte array.
 */
package com.ralvivan.speedtestsdk.newProtocols;

import com.ralvivan.support.transmit.TransmitUtils;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * 命令生成器
 * <p>
 * <li>内容部分可配置:
 * <nl>
 * 1.固定内容: 声明命令时给出
 * </nl>
 * <nl>
 * 2.变动内容: 由生成命令时的参数传入
 * </nl>
 * </li>
 */
public enum NewCommandGenerator {

    /**
     * 条码枪电源开
     */
    BarCodePowerOn((byte) -21, (byte) 1, (byte) 1),
    /**
     * 条码枪电源关
     */
    BarCodePowerOff((byte) -21, (byte) 1, (byte) 2),
    /**
     * 条码枪触发
     */
    BarCodeTrigger((byte) -20),
    /**
     * 极测电源开电源关
     */
    SuperModulPowerOn((byte) -95, (byte) 1, (byte) 1),
    SuperModulPowerOff((byte) -95, (byte) 1, (byte) 2),
    /**
     * 极测模块升级状态获取
     */
    SuperModulUpdateOrder((byte) 46),
    // 主动获版本信息
    GetVersionAndRegion((byte) -87),
    /**
     * 获取极测模块当前时间
     */
    GetCurrentTimeOrder((byte) -63),

    // 终结极测
    StopSpeedTestOrder((byte) -88),

    /**
     * 设置网络参数
     */
    SetNetworkParamOrder((byte) -90),

    /**
     * 极测开始
     */
    StartSpeedTest((byte) 12),

    /**
     * 删除极测存储的信息
     */
    DeletFilesOrder((byte) -13, (byte) 1, (byte) 1),

    /**
     * 浏览极测存储的信息
     */
    BrowseFilesOrder((byte) -14),

    /**
     * 获取功能注册号
     */
    GetFunctionRegisterNo((byte) -19),

    /**
     * AP模式命令
     */
    OpenAp((byte) -52, (byte) 1, (byte) 1),
    CloseAp((byte) -52, (byte) 1, (byte) 2),
    /**
     * 极测搜表电源开
     */
    LookforPowerOn((byte) -17, (byte) 1, (byte) 1),
    LookforPowerOff((byte) -17, (byte) 1, (byte) 2),

    /**
     * 极测高级功能接口定义
     */
    // (ping目标地址//)
    PingOrde((byte) -47),
    // ip信息
    Ifconfig((byte) -45),
    // 获取路由信息
    Route((byte) -44),
    // 开始跟踪路由
    Tracert((byte) -43),
    // 结束跟踪路由
    StopTracert((byte) -42),
    // 结束ping
    StopPing((byte) -46),
    // 开始抓包
    StartTcpDump((byte) -15),

    // 结束抓包
    StopTcpDump((byte) -12),


    /**
     * 线材检测
     *
     */
    CablePowerOn((byte) 59, (byte) 1, (byte) 1),
    CablePowerOff((byte) 59, (byte) 1, (byte) 2),
    /**
     * 光猫定位
     */
    FlashLightPowerOn((byte) 60, (byte) 1, (byte) 1),
    FlashLightPowerOff((byte) 60, (byte) 1, (byte) 2),
    RedLightPowerOn((byte) 58, (byte) 1, (byte) 1),
    RedLightPowerOff((byte) 58, (byte) 1, (byte) 2),
    /**
     * 设置pon对光
     */

    // 设置pon对光数据
    RevPonValueOrder((byte) 8, (byte) 1, (byte) 1),
    // 停止pon对光
    PonStopOrder((byte) 9, (byte) 0),
    // pon数据获取
    PonCeilOrder((byte) 11, (byte) 3),
    // 启动pon测试
    StartPonTest((byte) 7),

    /**
     * 远端无线测试
     */
    // 扫描远端ap
    ScanRemoteAp((byte) -79, (byte) 1),
    // 获取远端ap连接结果
    GetRemoteApConnectState((byte) -77, (byte) 1, (byte) 0),
    // 获取远端网络连接结果的详细信息
    GetRemoteApConnectDetail((byte) 91, (byte) 1, (byte) 0),

    // 升级固件
    UpdateFirmware((byte) -85),
    // 关闭5g wifi
    Close5G((byte) -84),
    // 心跳包
    HeardBeat((byte) -83, (byte) 1, (byte) 0),
    // 功能查询
    FunctionAsk((byte) -82, (byte) 1, (byte) 0),

    /**
     * 无线测试命令
     */
    QingCheckPowerOn((byte) -76, (byte) 1, (byte) 1),
    QingCheckPowerOff((byte) -76, (byte) 1, (byte) 2),

    // 开始质量测试
    StartQingCheck((byte) -78, (byte) 1, (byte) 0),
    // 确认放大器
    ReplyQingCheckSuc((byte) -72, (byte) 1, (byte) 16),
    ReplyQingCheckFaul((byte) -72, (byte) 1, (byte) 17),

    // 开关电源
    HeCheckPowerOn((byte) -75, (byte) 1, (byte) 1),
    HeCheckPowerOff((byte) -75, (byte) 1, (byte) 2),
    // 启动质量测试
    StartHeCheck((byte) -74, (byte) 1, (byte) 0),
    // 确认放大器
    ReplyHeCheckSuc((byte) -73, (byte) 1, (byte) 16),
    ReplyHeCheckFaul((byte) -73, (byte) 1, (byte) 17),
    HeCheckProcessStatus((byte) -69, (byte) 1, (byte) 0),

    /**
     * s120命令
     */
    S120Version((byte) -70, (byte) 1, (byte) 0),
    /**
     * The first value is the command byte and the rest is the default content, so S120UpdateBegin
     * sends command 64 with the three content bytes 16, 1, 1.
     */
    S120UpdateBegin((byte) 64, (byte) 16, (byte) 1, (byte) 1),
    S120updateEnd((byte) 64, (byte) 32, (byte) 1, (byte) 2),
    S120updateTrans((byte) 65, (byte) 0),

    /**
     * 拨测开始与停止
     */
    BoCeStart((byte) 80, (byte) 1, (byte) 1),
    BoCeStop((byte) 80, (byte) 1, (byte) 2),


    /**
     * 开启模块自行下载文件升级
     */
    FirmwareUpdateByItself((byte) -93, (byte) 0),

    /**
     * 关
     */
    QingHeChaClose((byte) 66, (byte) 1, (byte) 0),
    /**
     * 开
     */
    QingHeChaOpen((byte) 66, (byte) 1, (byte) 1),

    ;


    private final byte cmdID;
    private final byte[] header = new byte[8];
    /**
     * tail belongs to this constant, and combineCmd overwrites its first two bytes on every call,
     * so it is state shared by all genCmd calls on the same constant.
     */
    private final byte[] tail = new byte[4];

    /**
     * 在无参数情况下使用的内容部
     */
    private final byte[] content;


    /**
     * @param _cmdID   命令号
     * @param _content 默认内容部
     */
    NewCommandGenerator(byte _cmdID, byte... _content) {

        cmdID = _cmdID;

        // Bytes 0 to 4 are the same for every command, and bytes 5 and 6 are left for the frame
        // length that combineCmd writes.
        header[0] = -35;
        header[1] = 2;
        header[2] = 1;
        header[3] = 3;
        header[4] = 0;
        // 5,6 为长度
        header[7] = _cmdID;
        // Tail bytes 2 and 3 are fixed, and bytes 0 and 1 later receive the checksum.
        tail[2] = -18;
        tail[3] = -1;
        // A constant declared with only a command byte gets an empty varargs array, not null, so
        // its default frame is exactly 12 bytes.
        content = _content;
    }

    /**
     * 将命令生成为byte[]
     *
     * @param contentParams
     * @return
     */
    public byte[] genCmd(String... contentParams) {

        final byte[] content;

        // No argument, or an empty array, falls back to the default content. A single string is
        // converted by TransmitUtils.stringToBytes, and two or more are rejected with an
        // InvalidParameterException that lists them.
        if (contentParams == null || contentParams.length == 0) {

            content = this.content;

        } else if (contentParams.length == 1) {

            content = TransmitUtils.stringToBytes(contentParams[0]);

        } else {
            throw new InvalidParameterException(Arrays.toString(contentParams));
        }

        return combineCmd(header, content, tail);
    }

    public byte[] genCmd(byte[] contentParams) {

        final byte[] content;

        // Unlike the string overload, any non-empty array is used as the whole content, and null
        // or empty means the default content.
        if (contentParams == null || contentParams.length == 0) {
            content = this.content;
        } else {
            content = contentParams;
        }

        return combineCmd(header, content, tail);
    }

    /**
     * 生成命令
     *
     * @param _header 指令开头
     * @param _body   入参
     * @param _tail   tail 校验和
     * @return
     */
    private byte[] combineCmd(byte[] _header, final byte[] _body, byte[] _tail) {
        byte cmdLength_1, cmdLength_2;
        // 头8字节加尾4字节
        int length = 12;
        // A null body leaves the frame at 12 bytes, header plus tail only.
        if (_body != null) {
            length = length + _body.length;
            _header = TransmitUtils.concatAll(_header, _body);
        }
        // The total length, counting header and tail, is split big-endian. A 3-byte body gives 15,
        // stored as 0 and 15; a 300-byte body gives 312, stored as 1 and 56.
        cmdLength_1 = (byte) (length >> 8);
        cmdLength_2 = (byte) (length);

        _header[5] = cmdLength_1;
        _header[6] = cmdLength_2;

        // The checksum runs over header and body after the length bytes are set, so doing it
        // earlier would cover stale length bytes. Only the first two returned bytes are used.
        byte[] b = TransmitUtils.produceCheckSum(_header);
        _tail[0] = b[0];
        _tail[1] = b[1];
        return TransmitUtils.concatAll(_header, _tail);
    }

}
