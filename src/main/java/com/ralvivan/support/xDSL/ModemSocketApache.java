/*
 * Runs a single telnet session to the modem and exchanges text commands over it.
 * communicationEstablish drops any existing client, connects to the inherited modemHost and
 * modemPort, and logs in. interactive sends one command and gathers the reply into a shared
 * receive buffer, with recvCharBuffer draining whatever bytes are already available. destroy
 * closes both streams and the client. Every instance method is synchronized, so calls never
 * interleave on the buffer or streams.
 */
package com.ralvivan.support.xDSL;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * 该类用于管理调制解调器的连接。
 */

class ModemSocketApache extends ModemSocket {
	private static final String Tag = "ModemSocketWithApache";
	private static ModemSocketApache mSingleton = null;

	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static ModemSocketApache getInstance() {
		if (null == mSingleton) {
			mSingleton = new ModemSocketApache();
		}
		return mSingleton;
	}

	TelnetClient client = new TelnetClient();
	PrintStream mPrintStream;

	InputStream mInputStream;

	/**
	 * Holds 1 MiB; bs4ReceiveIndex counts the valid bytes in it and is reset to 0 by each
	 * interactive call.
	 */
	byte[] bs4Receive = new byte[1024 * 1024];
	int bs4ReceiveIndex = 0;

	public synchronized boolean communicationEstablish()
			throws InterruptedException {
		if (client != null) {
			//	Shutdown current connection.
			if (client.isConnected() && client.isAvailable()) {
				try {
					client.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//	Wait some time for the current connection close entirely.
			SystemClock.sleep(1000);
		}
		// Create connection

		try {
			// A fresh client is created on every call; the 20000 ms default timeout is set before
			// connect so it applies there.
			client = new TelnetClient();
			client.setReceiveBufferSize(1024 * 1024);
			client.setDefaultTimeout(20000);
			client.connect(modemHost, modemPort);
		} catch (SocketException e) {
			Log.e("XDSL", "communicationEstablish: telnet login failed!");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Both streams exist only after connect succeeds, which is why they are taken here.
		mPrintStream = new PrintStream(client.getOutputStream());
		mInputStream = client.getInputStream();
		// Send user name and password, each followed by a newline
		mPrintStream.println("admin");
		mPrintStream.flush();
		// No reply is read during login; the pauses only give the modem time to prompt, and
		// leftover output is read by the next interactive call.
		Thread.sleep(2000);

		mPrintStream.println("admin");
		mPrintStream.flush();
		Thread.sleep(2000);

		return true;
	}

	public synchronized void destroy() {

		if (mPrintStream != null) {
			try {
				mPrintStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPrintStream = null;
		}
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInputStream = null;
		}
		if (client != null) {
			try {
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With client null, interactive returns an empty list until communicationEstablish
			// runs again.
			client = null;
		}
	}

	/**
	 * @param command
	 * @param waitTime
	 * @return the received lines; an empty list if not connected.
	 */
	public synchronized List<String> interactive(String command,
			int waitTime)
			throws InterruptedException, IOException {
		if (client == null || mInputStream == null || mPrintStream == null) {
			LogXdslBase.e("ModemSocketWithApache", "ModemSocketWithApache::interactive client=null");
			return new ArrayList<String>();
		}
		LogXdslBase.v("ModemSocketWithApache", "ModemSocketWithApache::interactive");
		mPrintStream.println(command);
		LogXdslBase.d("ModemSocketWithApache", command);

		mPrintStream.flush();

		// Enforces a 50 ms minimum, e.g. a waitTime of 10 becomes 50.
		waitTime = waitTime > 50 ? waitTime : 50;

		for (int i = 0; i < bs4Receive.length; ++i) {
			bs4Receive[i] = 0;
		}
		SystemClock.sleep(waitTime);
		bs4ReceiveIndex = 0;

		// 单次读取数据
		int l = mInputStream.read(bs4Receive, bs4ReceiveIndex, bs4Receive.length - bs4ReceiveIndex);
		// This read blocks until data arrives; a result of -1 means the stream has ended, which is
		// reported as IOException.
		if (l > 0) {
			bs4ReceiveIndex += l;
		} else if (l < 0) {
			throw new IOException();
		}

		try {
			recvCharBuffer();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		List<String> res = new ArrayList<String>();
		if (bs4ReceiveIndex > 1) {
			//直到收到最后一个字符为>的索引
			String r = new String(bs4Receive, 0, bs4ReceiveIndex);
			int i = 0;
			// Polls every 50 ms, up to 120 times (about 6 seconds), until a '>' prompt or a
			// password prompt shows up.
			while (r.lastIndexOf(">") < 0 && i < 120 && !r.contains("assword:")) {
				i++;
				Thread.sleep(50);
				try {
					recvCharBuffer();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
				LogXdslBase.d("打", "本次收到的最后一个字符为>的索引：" + i + "   " + r.lastIndexOf(">"));
				r = new String(bs4Receive, 0, bs4ReceiveIndex);
			}
			//命令因锁失败未执行时返回空列表
			if (r.contains("Could not run command due to lock failure")) {
				return res;
			}
			// Runs of CR and LF count as one break, so blank lines are dropped, e.g. "a\r\n\r\nb>"
			// gives "a" and "b>".
			final String[] ls = r.split("[\r\n]+");
			for (i = 0; i < ls.length; ++i) {
				res.add(ls[i]);
			}
		}
		return res;
	}

	/**
	 * 在有可用数据时持续接收到缓存中
	 */
	public synchronized void recvCharBuffer() throws InterruptedException, IOException {
		// Stops as soon as nothing is buffered, and reads at most length minus one bytes.
		while (mInputStream.available() > 0) {
			bs4ReceiveIndex += mInputStream.read(bs4Receive, bs4ReceiveIndex,
					bs4Receive.length - bs4ReceiveIndex - 1);
			Thread.sleep(10);
		}
	}

}
