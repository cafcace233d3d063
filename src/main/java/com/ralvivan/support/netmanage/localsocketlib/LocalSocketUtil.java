/*
 * Sends each Parcelable as one text line. The object is marshalled by a Parcel, encoded with the
 * package's Base64 class and written with a line end, and a reply is read back by the reverse
 * steps. close shuts down output, then input, then the socket itself.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import android.net.LocalSocket;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * 本地用于解析{@link Parcelable}的帮助类<br>
 */
public final class LocalSocketUtil {
	private final LocalSocket _LocalSocket;

	public LocalSocketUtil(final LocalSocket localSocketUtil) {
		_LocalSocket = localSocketUtil;
	}

	public synchronized <Req extends Parcelable> void writeLine(final Req req)
			throws IOException {
		final Parcel obtain = Parcel.obtain();
		obtain.writeParcelable(req, 0);
		final byte[] marshall = obtain.marshall();
		final PrintWriter printWriter = new PrintWriter(
				_LocalSocket.getOutputStream());
		// The line end marks where the message ends for the peer's line reader, and flush sends
		// the buffered text before the reply is awaited.
		printWriter.println(Base64.encodeToString(marshall));
		printWriter.flush();
		obtain.recycle();
	}

	public synchronized <Req extends Parcelable, Resp extends Parcelable> Resp writeLine(
			final Req req, final Class<Resp> respType, final int timeout)
			throws IOException {
		writeLine(req);
		return readLine(respType, timeout);
	}

	public synchronized <Resp extends Parcelable> Resp readLine(
			final Class<Resp> respType) throws IOException {
		return readLine(respType, -1);
	}

	public synchronized <Resp extends Parcelable> Resp readLine(
			final Class<Resp> respType, final int timeout) throws IOException {
		// a positive timeout is raised to at least 3000 ms
		if (timeout > 0) {
			// A timeout of 1000 becomes 3000 and 5000 stays 5000; a timeout of zero or less keeps
			// the socket's current timeout, and readLine(respType) relies on this by passing -1.
			_LocalSocket.setSoTimeout(timeout >= 3000 ? timeout : 3000);
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(
				_LocalSocket.getInputStream()));
		String line = br.readLine();
		// A null line means the stream ended before a line arrived, and the method returns null
		// instead of throwing.
		if (null == line) {
			return null;
		}
		final byte[] bytes = Base64.decode(line);
		final Parcel obtain = Parcel.obtain();
		obtain.unmarshall(bytes, 0, bytes.length);
		// After unmarshall the position is at the end of the data, so it is reset to zero before
		// the object is read.
		obtain.setDataPosition(0);
		final Resp readParcelable = obtain.readParcelable(
				respType.getClassLoader());
		obtain.recycle();
		return readParcelable;
	}

	public void close() throws IOException {
		_LocalSocket.shutdownOutput();
		_LocalSocket.shutdownInput();
		_LocalSocket.close();
	}
}
