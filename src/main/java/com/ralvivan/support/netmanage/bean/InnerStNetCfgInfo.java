/*
 * Holds a network configuration as five strings (IP, netmask, gateway and two DNS servers) and
 * passes it between processes as a Parcelable. The parcel write and the Parcel constructor handle
 * the fields in the same order, and isEqual compares two configs field by field using its own
 * string rule.
 */
package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class InnerStNetCfgInfo implements Parcelable{

	private String IP;
	private String Netmask;
	private String Gateway;
	private String DNS1;
	private String DNS2;
	
	
	public InnerStNetCfgInfo() {
		IP = "";
		Netmask = "";
		Gateway = "";
		DNS1 = "";
		DNS2 = "";
	}
	
	/**
	 * Null arguments become empty strings here, unlike the setters, which store the value as
	 * given.
	 */
	public InnerStNetCfgInfo(String ip, String netmask,
			String gateway, String dns1, String dns2) {
		if (null != ip)
		{
			this.IP = ip;
		}
		else
		{
			this.IP = "";
		}
		
		if (null != netmask)
		{
			this.Netmask = netmask;
		}
		else
		{
			this.Netmask = "";
		}
		
		if (null != gateway)
		{
			this.Gateway = gateway;
		}
		else
		{
			this.Gateway = "";
		}
		
		if (null != dns1)
		{
			this.DNS1 = dns1;
		}
		else
		{
			this.DNS1 = "";
		}
		
		if (null != dns2)
		{
			this.DNS2 = dns2;
		}
		else
		{
			this.DNS2 = "";
		}
	}
	
	public String getIP() {
		return IP;
	}
	public void setIP(String ip) {
		this.IP = ip;
	}
	public String getNetmask() {
		return Netmask;
	}
	public void setNetmask(String netmask) {
		this.Netmask = netmask;
	}
	public String getGateway() {
		return Gateway;
	}
	public void setGateway(String gateway) {
		this.Gateway = gateway;
	}
	public String getDNS1() {
		return DNS1;
	}
	public void setDNS1(String dNS1) {
		this.DNS1 = dNS1;
	}
	public String getDNS2() {
		return DNS2;
	}
	public void setDNS2(String dNS2) {
		this.DNS2 = dNS2;
	}
	@Override
	public String toString() {
		return "InnerStNetCfgInfo{" +
				"IP='" + IP + '\'' +
				", Netmask='" + Netmask + '\'' +
				", Gateway='" + Gateway + '\'' +
				", DNS1='" + DNS1 + '\'' +
				", DNS2='" + DNS2 + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the five fields in a fixed order that the Parcel constructor reads back in the same
	 * order; changing only one side shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(IP);
		dest.writeString(Netmask);
		dest.writeString(Gateway);
		dest.writeString(DNS1);
		dest.writeString(DNS2);
	}

	/**
	 * A field written as null is read back as null, which is possible because the setters can
	 * store null.
	 */
	protected InnerStNetCfgInfo(Parcel in) {
		IP = in.readString();
		Netmask = in.readString();
		Gateway = in.readString();
		DNS1 = in.readString();
		DNS2 = in.readString();
	}

	public static final Creator<InnerStNetCfgInfo> CREATOR = new Creator<InnerStNetCfgInfo>() {
		@Override
		public InnerStNetCfgInfo createFromParcel(Parcel in) {
			return new InnerStNetCfgInfo(in);
		}

		@Override
		public InnerStNetCfgInfo[] newArray(int size) {
			return new InnerStNetCfgInfo[size];
		}
	};

	/**
	 * Returns true only when all five pairs pass equal; a null argument returns false.
	 */
	public boolean isEqual(InnerStNetCfgInfo cfg){
		if(null == cfg){
			return false;
		}
		String ip = cfg.getIP();
		String netmask = cfg.getNetmask();
		String gataway = cfg.getGateway();
		String dns1  = cfg.getDNS1();
		String dns2  = cfg.getDNS2();

		return (equal(this.IP , ip) &&
				equal(this.Netmask, netmask) &&
				equal(this.Gateway, gataway) &&
				equal(this.DNS1, dns1) &&
				equal(this.DNS2, dns2));

	}

	/**
	 * Two nulls or two empty strings count as equal, and otherwise both values must be non-empty
	 * and identical, so equal(null, "") is false and equal("a", "a") is true.
	 */
	private boolean equal(String str1, String str2){
		if(null == str1 && null == str2){
			return true;
		}
		if("".equals(str1) && "".equals(str2)){
			return true;
		}
		if(!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)){
			return str1.equals(str2);
		}
		return false;
	}
}
