package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/**
 * 类型 A(中兴) ONU 的命令
 */
final class Cmd2Impl extends Cmd {
}
