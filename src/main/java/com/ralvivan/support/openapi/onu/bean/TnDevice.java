/*
 * Public-field record of one attached terminal; nothing is validated.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 下挂终端
 */
public final class TnDevice {
    public String ip;
    public String mac;
    public String vendor;
    public String model;
    public String url;
    public boolean wireless;
}
