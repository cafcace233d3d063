package com.ralvivan.support.netmanage.localsocketlib;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.ralvivan.support.util.BusyBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Stand-in for the kernel's abstract-namespace local socket under Robolectric (whose LocalSocket
 * reaches no peer): connect(name) opens a loopback TCP connection to the port that the serving
 * stand-in wrote to /dev/socket/&lt;name&gt; under the board root. Used through
 * {@code @Config(shadows = ShadowLocalSocket.class)}.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private Socket socket;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		String port = BusyBox.cat("/dev/socket/" + endpoint.getName()).trim();
		if (port.isEmpty()) {
			throw new IOException("connection refused: " + endpoint.getName());
		}
		socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
	}

	@Implementation
	protected void setSoTimeout(int n) throws IOException {
		socket.setSoTimeout(n);
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Implementation
	protected void shutdownInput() throws IOException {
		socket.shutdownInput();
	}

	@Implementation
	protected void shutdownOutput() throws IOException {
		socket.shutdownOutput();
	}

	@Implementation
	protected void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
