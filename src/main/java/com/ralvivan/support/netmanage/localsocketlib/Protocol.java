/*
 * Defines the messages exchanged with the ethernet daemon. An OperationType names the request, and
 * OperateBean carries it together with an optional PPPoE account or network configuration.
 * OperateResultBean reports success and a code. Each bean is a Parcelable whose CREATOR must read
 * fields in exactly the order writeToParcel wrote them.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

/**
 * 与以太网守护进程之间的协议：请求为OperateBean，应答为OperateResultBean（getNetInfo的应答为
 * 携带网卡配置的OperateBean），各为一行Base64编码的Parcel。
 */
public final class Protocol {

	public static final class EthernetConstant {
		/** 守护进程监听的抽象命名空间socket名 */
		public static final String ETHERNET_LOCAL_SOCKET_NAMESPACE = "senter_ethernet_service";
	}

	public enum OperationType {
		/**
		 * Constants travel by name, so reordering them is harmless. Renaming one breaks any peer
		 * still using the old name.
		 */
		enableEthernet, disableEthernet, startDHCP, stopDHCP, startPPPoE, stopPPPoE, setStatic, getNetInfo
	}

	public static final class OperateBean implements Parcelable {
		private OperationType type;
		private InnerPPPoEAccount innerPpPoEAccount;
		private InnerStNetCfgInfo innerStNetCfgInfo;

		public OperateBean() {
		}

		public OperationType getType() {
			return type;
		}

		public void setType(OperationType type) {
			this.type = type;
		}

		public InnerPPPoEAccount getInnerPpPoEAccount() {
			return innerPpPoEAccount;
		}

		public void setInnerPpPoEAccount(InnerPPPoEAccount innerPpPoEAccount) {
			this.innerPpPoEAccount = innerPpPoEAccount;
		}

		public InnerStNetCfgInfo getInnerStNetCfgInfo() {
			return innerStNetCfgInfo;
		}

		public void setInnerStNetCfgInfo(InnerStNetCfgInfo innerStNetCfgInfo) {
			this.innerStNetCfgInfo = innerStNetCfgInfo;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// A null type is written as a null string, and createFromParcel turns it back into
			// null.
			dest.writeString(type == null ? null : type.name());
			// writeParcelable accepts null, and readParcelable returns null for it, so both
			// payloads are optional.
			dest.writeParcelable(innerPpPoEAccount, flags);
			dest.writeParcelable(innerStNetCfgInfo, flags);
		}

		public static final Creator<OperateBean> CREATOR = new Creator<OperateBean>() {
			@Override
			public OperateBean createFromParcel(Parcel in) {
				OperateBean bean = new OperateBean();
				String type = in.readString();
				// valueOf throws IllegalArgumentException when the peer sends a name this enum
				// lacks.
				bean.type = type == null ? null : OperationType.valueOf(type);
				// Each class loader lets the parcel find the nested Parcelable class when
				// rebuilding it.
				bean.innerPpPoEAccount = in.readParcelable(InnerPPPoEAccount.class.getClassLoader());
				bean.innerStNetCfgInfo = in.readParcelable(InnerStNetCfgInfo.class.getClassLoader());
				return bean;
			}

			@Override
			public OperateBean[] newArray(int size) {
				return new OperateBean[size];
			}
		};
	}

	/**
	 * 操作结果：ok为成功与否，msgCode为守护进程给出的码（PPPoE拨号时为拨号结果码，0为成功）。
	 */
	public static final class OperateResultBean implements Parcelable {
		private final boolean ok;
		private final int msgCode;

		public OperateResultBean(boolean ok, int msgCode) {
			this.ok = ok;
			this.msgCode = msgCode;
		}

		public boolean isOk() {
			return ok;
		}

		public int getMsgCode() {
			return msgCode;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The boolean travels as an int. On reading, only 1 is true and any other value is
			// false.
			dest.writeInt(ok ? 1 : 0);
			dest.writeInt(msgCode);
		}

		public static final Creator<OperateResultBean> CREATOR = new Creator<OperateResultBean>() {
			@Override
			public OperateResultBean createFromParcel(Parcel in) {
				// Arguments are evaluated left to right, so ok is read before msgCode, matching
				// the write order.
				return new OperateResultBean(in.readInt() == 1, in.readInt());
			}

			@Override
			public OperateResultBean[] newArray(int size) {
				return new OperateResultBean[size];
			}
		};
	}
}
