/*
 * Carries a URL, thread count and test time as a Netconfigurate; the no-argument constructor keeps
 * the defaults of an empty URL, 5 threads and 20.
 */
package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public  class DHCPBean  extends SpeedTestOpenApi.Netconfigurate {
    public String url = "";
    public int openThreadNumber = 5;
    public long testTime   = 20;

    public DHCPBean() {
    }


    public DHCPBean(String url, int openThreadNumber, long testTime) {
        this.url = url;
        this.openThreadNumber = openThreadNumber;
        this.testTime = testTime;
    }
}
