package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 博通 ONU 回复的解析工具, 与类型 B 相同
 */
final class BroadcomTool extends com.ralvivan.support.newonu.cmd.gather.typeB.BroadcomTool {
    private BroadcomTool() {
    }
}
