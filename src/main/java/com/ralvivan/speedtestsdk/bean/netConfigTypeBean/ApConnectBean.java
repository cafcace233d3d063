/*
 * Holds the settings for joining an access point as a netconfig request, and subclasses
 * SpeedTestOpenApi.Netconfigurate so it can go wherever that type is accepted. Each of the six
 * string fields carries a Gson @SerializedName equal to its own name, so the JSON keys stay fixed
 * even if the Java fields are renamed. Values are set through the constructor or the setters
 * without checks, so any of them may be null or empty.
 */
package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class ApConnectBean extends SpeedTestOpenApi.Netconfigurate {
    @SerializedName("apEssid")
    private String apEssid;
    @SerializedName("apPassword")
    private String apPassword;
    @SerializedName("apSecurityPolicy")
    private String apSecurityPolicy;
    @SerializedName("apFrequency")
    private String apFrequency;
    @SerializedName("apMac")
    private String apMac;
    @SerializedName("apChannel")
    private String apChannel;
    /**
     * Stores the six values as given, with no trimming or validation, so empty or null strings
     * pass straight through to serialization.
     */
    public ApConnectBean(String apEssid, String apPassword, String apSecurityPolicy, String apFrequency, String apMac, String apChannel) {
        this.apEssid=apEssid;
        this.apPassword=apPassword;
        this.apSecurityPolicy=apSecurityPolicy;
        this.apFrequency=apFrequency;
        this.apMac=apMac;
        this.apChannel=apChannel;

    }

    public String getApEssid() {
        return apEssid;
    }

    public void setApEssid(String apEssid) {
        this.apEssid = apEssid;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public String getApSecurityPolicy() {
        return apSecurityPolicy;
    }

    public void setApSecurityPolicy(String apSecurityPolicy) {
        this.apSecurityPolicy = apSecurityPolicy;
    }

    public String getApFrequency() {
        return apFrequency;
    }

    public void setApFrequency(String apFrequency) {
        this.apFrequency = apFrequency;
    }

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public String getApChannel() {
        return apChannel;
    }

    public void setApChannel(String apChannel) {
        this.apChannel = apChannel;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order inside single quotes; a null field appears as
        // the text null.
        return "ApConnectBean{" +
                "apEssid='" + apEssid + '\'' +
                ", apPassword='" + apPassword + '\'' +
                ", apSecurityPolicy='" + apSecurityPolicy + '\'' +
                ", apFrequency='" + apFrequency + '\'' +
                ", apMac='" + apMac + '\'' +
                ", apChannel='" + apChannel + '\'' +
                '}';
    }
}
