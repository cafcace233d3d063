/*
 * Writes any number of values to Android's Log at a chosen priority, with one method for each
 * level from assert to verbose. Each method joins its arguments into one message through
 * stringOfObjects with no separator, so d("T", "id=", 5) logs "id=5".
 */
package com.ralvivan.support.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class SenterDirectLog {

	// ------------------------------------------------------------------------assert

	public static void a(String tag, Object... objs) {
		Log.println(Log.ASSERT, tag, stringOfObjects(objs));
	}

	// ------------------------------------------------------------------------error

	public static void e(String tag, Object... objs) {
		Log.e(tag, stringOfObjects(objs));
	}

	// ------------------------------------------------------------------------warn

	public static void w(String tag, Object... objs) {
		Log.w(tag, stringOfObjects(objs));
	}

	// ------------------------------------------------------------------------info

	public static void i(String tag, Object... objs) {
		Log.i(tag, stringOfObjects(objs));
	}

	// ------------------------------------------------------------------------debug

	public static void d(String tag, Object... objs) {
		Log.d(tag, stringOfObjects(objs));
	}

	// ------------------------------------------------------------------------verbose

	public static void v(String tag, Object... objs) {
		Log.v(tag, stringOfObjects(objs));
	}

	// ------------------------------------------------------------------------

	private static String stringOfObjects(Object... objs) {
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < objs.length; i++) {
			Object tmpObj = objs[i];
			if (tmpObj == null) {
				stringBuilder.append("null");
			} else {
				// Primitive and boxed byte arrays are rendered as hex through BytesTools rather
				// than by the default array toString.
				if (tmpObj instanceof byte[]) {
					stringBuilder
							.append(BytesTools
									.hexStringOfBySimple(((byte[]) tmpObj)));
				} else if (tmpObj instanceof Byte[]) {
					stringBuilder
							.append(BytesTools.hexStringOfBySimple((BytesTools
									.bytesOf((Byte[]) tmpObj))));
				} else if (tmpObj instanceof Exception) {
					// Only Exception subclasses get a full stack trace, and other Throwables such
					// as Error fall through to toString.
					Exception e = (Exception) tmpObj;
					ByteArrayOutputStream buff = new ByteArrayOutputStream();
					PrintWriter pw = new PrintWriter(buff);
					e.printStackTrace(pw);
					// PrintWriter buffers its output, so without this flush the byte buffer could
					// still be empty when it is read.
					pw.flush();

					// The trace bytes are decoded with the platform default charset.
					stringBuilder.append(new String(buff.toByteArray()));
				} else {
					stringBuilder.append(tmpObj.toString());
				}
			}
		}
		return stringBuilder.toString();
	}

}
