/*
 * Shared protocol constants: numbered protocol families, region codes, frame marker bytes and
 * command codes. It also holds non-final byte fields for the selected parent and child protocol
 * and for each family's child version, which act as global mutable state.
 */
package com.ralvivan.speedtestsdk.Tool;

public class ConStatic {

    public static final int PROTOCOL_HUAXIA = 4;
    public static final int PROTOCOL_M2P = 3;
    public static final int PROTOCOL_BT113 = 2;
    public static final int PROTOCOL_ROUTER = 1;
    public static final int PROTOCOL_BOX_AP = 5;

    public static final int PROTOCOL_FFZHEJIANG = 6;

    public static final int REGION_SHANGHAI = 310000;  //上海对应的厂家
    public static final int REGION_JIANGSU = 320000;  //江苏对应的厂家
    public static final int REGION_SICHUAN = 510000;  //四川对应的厂家

    /**
     * Not final, so a reassignment at runtime is seen by every reader; it starts as PROTOCOL_M2P,
     * which is 3.
     */
    public static byte PROTOCOLFATHER = ConStatic.PROTOCOL_M2P;

    public static byte PROTOCOL_SON_SORT_FACTORY = 3;
    /**
     * Copies the value 3 when the class initializes, so later changes to PROTOCOL_SON_SORT_FACTORY
     * do not reach it.
     */
    public static byte PROTOCOLSON = ConStatic.PROTOCOL_SON_SORT_FACTORY;
    public static byte PROTOCOL_SON_SORT_HUAXIA = 4;
    public static byte PROTOCOL_SON_SORT_FUFU = 6;
    public static byte PROTOCOL_SORT_APBOX_HUAXIA_VERSION;
    public static byte PROTOCOL_SORT2_113_CHILD_VERSION = 0x01;
    public static byte PROTOCOL_SORT3_CHILD_VERSONN = 0x00;
    public static byte PROTOCOL_SORT4_CHILD_VERSION = 0x00;
    public static byte PROTOCOL_SORT5_CHILD_VERSION = 0x00;
    public static byte PROTOCOL_SORT6_CHILD_VERSOIN = 0x00;


    /**
     * As signed bytes these marker values are negative, so compare them with bytes rather than
     * with int literals like 0xdd.
     */
    public static final byte PROTOCOL_TOP = (byte) 0xdd;
    public static final byte PROTOCOL_END_1 = (byte) 0xee;
    public static final byte PROTOCOL_END_2 = (byte) 0xff;

    public static final int ROUTE_POWER_OFF = 0x00;

    public static final int ORDER_ROUTER_ON_POWER_ORDER_GIVE_RVE_0XA9 = 0xA9;

    public static final int ORDER_ZI_SPEET_ORDER_SEND_RVE_0X0C = 0x0C;

    public static final int ORDER_ZI_SPEET_CLOSE_ORDER_SEND_RVE_0XA8 = 0xA8;

    public static final int ORDER_ZI_ROUTER_CLOSE_POWER_ORDER_SEND_RVE_0X0B = 0x0B;

    public static final boolean D = true;

}
