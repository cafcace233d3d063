package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/**
 * 类型 C 智能网关(海信) ONU 的命令
 */
final class Cmd2Impl extends Cmd {
}
