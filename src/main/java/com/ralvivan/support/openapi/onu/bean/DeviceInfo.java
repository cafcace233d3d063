/*
 * ORMLite entity for table tb_deviceInfo with the ONU's version, carrier and area strings. Only
 * the three annotated fields are persisted, and each is declared NOT NULL, so it must be set
 * before a row is saved.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * ONU 设备信息
 */
@DatabaseTable(tableName = "tb_deviceInfo")
public final class DeviceInfo extends BaseBean {
    /**
     * Neither field is annotated, so neither is stored; objects loaded from the table carry the
     * defaults GPON and V2.0.
     */
    public OnuConst.PonType ponType = OnuConst.PonType.GPON;
    public String hardwareVersion = "V2.0";

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String extendVersion; // 扩展版本号
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String operator; // 运营商
    /**
     * Still a NOT NULL column despite the deprecation, so it must be filled in before saving.
     */
    @Deprecated
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String areaCode; // 地域码

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "ponType=" + ponType +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", extendVersion='" + extendVersion + '\'' +
                ", operator='" + operator + '\'' +
                ", areaCode='" + areaCode + '\'' +
                '}';
    }
}
