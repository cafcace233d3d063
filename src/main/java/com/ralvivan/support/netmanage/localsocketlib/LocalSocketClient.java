/*
 * Opens a UNIX-domain local socket to a fixed name, sends one Parcelable request through
 * LocalSocketUtil, waits for one reply and then closes the socket. Each request uses a fresh
 * connection.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.localsocketlib.Protocol.EthernetConstant;

import java.io.IOException;

/**
 * UNIX域 SocketClient<p>
 * 使用对象{@link LocalSocket}
 * 
 */
public final class LocalSocketClient {

	/**
	 * 链接{@linkplain EthernetConstant#ETHERNET_LOCAL_SOCKET_NAMESPACE }为命名空间的socket-name并时，发送request，超时等待reply
	 * 
	 * @param req !null
	 * @param responseType !null && != Object.class
	 * @param timeoutTime !<=0
	 * @return null代表未远端未回包，不代表失败
	 * @throws IOException 传输失败
	 */
	public synchronized static <RESP extends Parcelable, REQ extends Parcelable> RESP sendRequest(final REQ req,
			final Class<RESP> responseType, final int timeoutTime) throws IOException {
		// Because this method is static and synchronized, only one request at a time runs through
		// this class.
		final LocalSocket localSocket = connect(EthernetConstant.ETHERNET_LOCAL_SOCKET_NAMESPACE);
		final LocalSocketUtil localSocketUtil = new LocalSocketUtil(localSocket);
		final RESP resp;
		// Closing in finally releases the socket whether writeLine returns a reply, returns null
		// or throws.
		try {
			resp = localSocketUtil.writeLine(req, responseType, timeoutTime);
		} finally {
			localSocketUtil.close();
		}
		return resp;
	}

	/**
	 * 链接{@linkplain LocalSocketAddress}的socket并返回.
	 */
	public final static LocalSocket connect(final String socketName) throws IOException {
		return connect(new LocalSocketAddress(socketName));
	}

	/**
	 * 链接{@linkplain LocalSocketAddress}的socket并返回.
	 */
	private final static LocalSocket connect(final LocalSocketAddress address) throws IOException {
		final LocalSocket ls = new LocalSocket();
		try {
			ls.connect(address);
		} catch (IOException e) {
			try {
				ls.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		return ls;
	}
}
