package com.ralvivan.support.newonu.cmd.gather.typeB;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/**
 * 类型 B(博通) ONU 的命令
 */
final class Cmd2Impl extends Cmd {
}
