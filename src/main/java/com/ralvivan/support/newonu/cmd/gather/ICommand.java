/*
 * Each implementation registers itself with a CommandManager, builds the command text with genCmd
 * and turns the device reply into a typed result with parse.
 */
package com.ralvivan.support.newonu.cmd.gather;

import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * ONU 命令: 生成命令行文本, 并把设备的回复解析成结果
 */
public interface ICommand {
    void register(CommandManager commandManager);

    String genCmd(Object... args);

    <V> V parse(String reply) throws ParseException;
}
