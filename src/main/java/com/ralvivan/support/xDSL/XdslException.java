/*
 * Checked error carrying a message and a detail string, which getListBundle packs into a new
 * one-element Bundle list on each call.
 */
package com.ralvivan.support.xDSL;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * xDSL的错误，以Bundle列表的形式随报告交给管理者
 */
public class XdslException extends Exception {
	private final String mDetail;

	public XdslException(String message, String detail) {
		super(message);
		mDetail = detail;
	}

	public XdslException(String message, Exception cause) {
		super(message, cause);
		// String.valueOf gives "null" when no cause is passed, and otherwise the cause's toString.
		mDetail = String.valueOf(cause);
	}

	/**
	 * @return 一项：message为错误描述，detail为详情
	 */
	public ArrayList<Bundle> getListBundle() {
		Bundle b = new Bundle();
		b.putString("message", getMessage());
		b.putString("detail", mDetail);
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		list.add(b);
		return list;
	}
}
