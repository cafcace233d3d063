package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;

/**
 * 类型 B-Bosa(博通, BOSA 光器件) ONU 的命令
 */
final class Cmd2Impl extends Cmd {
}
