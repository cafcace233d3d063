package com.ralvivan.support.newonu.cmd.gather;

/**
 * 一条已登记的 ONU 命令. 每种 ONU 的包里有自己的实现 Cmd2Impl.
 * attribute 标明适用的 PON 类型: 0x10000 GPON, 0x20000 EPON, 0x30000 两者
 */
public abstract class Cmd {
    /**
     * 命令号, 即本类型 Cmd1Enum 常量的序号
     */
    public int id;
    public String name;
    public int attribute;
    /**
     * 等待设备回复的最长时间(毫秒)
     */
    public int waitTime = 17000;
    public ICommand command;

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
