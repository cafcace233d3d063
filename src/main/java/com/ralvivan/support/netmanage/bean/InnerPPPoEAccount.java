/*
 * An immutable PPPoE user name and password, carried inside Protocol.OperateBean as a Parcelable.
 * writeToParcel writes the two strings in order, and CREATOR must read them back in that same
 * order, or the fields swap.
 */
package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交给以太网守护进程拨号的PPPoE账号。
 */
public class InnerPPPoEAccount implements Parcelable {

	private final String userName;
	private final String password;

	public InnerPPPoEAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(password);
	}

	public static final Creator<InnerPPPoEAccount> CREATOR = new Creator<InnerPPPoEAccount>() {
		@Override
		public InnerPPPoEAccount createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString fills userName,
			// matching the write order.
			return new InnerPPPoEAccount(in.readString(), in.readString());
		}

		@Override
		public InnerPPPoEAccount[] newArray(int size) {
			return new InnerPPPoEAccount[size];
		}
	};
}
