/*
 * Pairs PPPoE login credentials with a URL, thread count and test time, and is passed on as a
 * Netconfigurate.
 */
package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.speedtestsdk.Tool.ConstTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public  class PPPoeBean extends SpeedTestOpenApi.Netconfigurate {
    public String url = "";
    public int openThreadNumber = 5;
    public long testTime   = 20;
    public String userName;
    public String passWord;

    public PPPoeBean(String userName, String passWord) {
        // Throws IllegalStateException when ConstTool.isStringEmpty flags either credential; url,
        // thread count and time then stay at their defaults of empty, 5 and 20.
        if (ConstTool.isStringEmpty(userName) || ConstTool.isStringEmpty(passWord)) {
            throw new IllegalStateException();
        }
        this.userName = userName;
        this.passWord = passWord;
    }

    /**
     * Assigns all five values as given, without the emptiness check that the two-argument form
     * applies.
     */
    public PPPoeBean(String userName,String passWord, String url, int openThreadNumber, long testTime) {
        this.userName = userName;
        this.passWord = passWord;
        this.url = url;
        this.openThreadNumber = openThreadNumber;
        this.testTime = testTime;
    }
}
