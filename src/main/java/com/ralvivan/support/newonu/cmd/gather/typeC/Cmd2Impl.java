package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/**
 * 类型 C(海信) ONU 的命令
 */
final class Cmd2Impl extends Cmd {
}
