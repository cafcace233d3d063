/*
 * Holds a static address setup (IP, gateway, subnet mask, DNS) plus a URL, thread count and test
 * time, and is passed on as a Netconfigurate.
 */
package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.speedtestsdk.Tool.ConstTool;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class StaticIpBean extends SpeedTestOpenApi.Netconfigurate {
    public String url = "";
    public int openThreadNumber = 5;
    public long testTime = 20;
    public String IP;
    public String Gateway;
    public String SubnetMask;
    public String DNS;
    /**
     * All four addresses must pass Utils.isValidIP and must not be flagged by
     * ConstTool.isStringEmpty, or IllegalStateException is thrown before any field is set; the
     * test fields keep their defaults.
     */
    public StaticIpBean(String IP, String Gateway, String SubnetMask, String DNS ) {
        // The if-branch is empty, so only the else acts: one address failing validation is enough
        // to throw.
        if (Utils.isValidIP(IP) && Utils.isValidIP(Gateway) && Utils.isValidIP(SubnetMask) && Utils.isValidIP(DNS)) {
        }else{
            throw new IllegalStateException();
        }
        if (ConstTool.isStringEmpty(IP) || ConstTool.isStringEmpty(Gateway) || ConstTool.isStringEmpty(SubnetMask)|| ConstTool.isStringEmpty(DNS)) {
            throw new IllegalStateException();
        }
        this.IP = IP;
        this.Gateway = Gateway;
        this.SubnetMask = SubnetMask;
        this.DNS = DNS;
    }

    /**
     * Stores all seven values as given, with no address validation.
     */
    public StaticIpBean(String IP, String Gateway, String SubnetMask, String DNS, String url, int openThreadNumber, long testTime) {
        this.IP = IP;
        this.Gateway = Gateway;
        this.SubnetMask = SubnetMask;
        this.DNS = DNS;
        this.url = url;
        this.openThreadNumber = openThreadNumber;
        this.testTime = testTime;
    }
}
