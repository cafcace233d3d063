/*
 * Public-field counters for the PON-side WAN, each kept as the string it was read as, so sums or
 * comparisons need parsing first; any of them may be null.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * WAN(PON 口)收发统计
 */
public final class WanStatistics {
    public String packetsSent;
    public String packetsReceived;
    public String packetsDropped;
    public String packetsDroppedTx;
    public String packetsDroppedRx;
    public String packetUnicaseSent;
    public String packetUnicaseReceive;
    public String packetMulticastSent;
    public String packetMulticastReceive;
    public String packetBroadcastSent;
    public String packetBroadcastReceive;
    public String byteTxTotalCount;
    public String byteRxTotalCount;
}
