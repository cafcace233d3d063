package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

/**
 * 海信(EcoNet) ONU 回复的解析工具, 与类型 C 的相同
 */
final class HisenseTool extends com.ralvivan.support.newonu.cmd.gather.typeC.HisenseTool {
    private HisenseTool() {
    }
}
