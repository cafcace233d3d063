/*
 * Abstract telnet command channel to the modem; host and port are read once when the class loads,
 * and getInstance hands out ModemSocketApache.getInstance() whatever chip name is passed.
 */
package com.ralvivan.support.xDSL;

import java.io.IOException;
import java.util.List;

/**
 * 与Modem的命令行连接（telnet）。Conexant与Broadcom的Modem都经由同一个telnet连接访问。
 */
public abstract class ModemSocket {
	/** Modem的地址与端口；可由系统属性 xdsl.modem.host / xdsl.modem.port 改指别处 */
	public static String modemHost = System.getProperty("xdsl.modem.host", "192.168.1.1");
	/**
	 * Integer.getInteger falls back to 23 when the property is absent or not a number.
	 */
	public static int modemPort = Integer.getInteger("xdsl.modem.port", 23);

	/**
	 * @param chip "Conexant" 或 "Broadcom"
	 */
	public static ModemSocket getInstance(String chip) {
		return ModemSocketApache.getInstance();
	}

	public abstract boolean communicationEstablish() throws InterruptedException;

	public abstract void destroy();

	public abstract List<String> interactive(String command, int waitTime)
			throws InterruptedException, IOException;
}
