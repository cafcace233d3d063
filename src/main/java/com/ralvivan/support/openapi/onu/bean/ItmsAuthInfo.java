/*
 * ORMLite entity for table tb_itmsInfo that holds the device identity strings: vendor OUI, serial,
 * model and versions. Every column is declared NOT NULL, so all five public fields must be
 * assigned before a row is saved, and the implicit no-argument constructor serves ORMLite.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

/**
 * Itms上网认证信息
 */
@DatabaseTable(tableName = "tb_itmsInfo")
public final class ItmsAuthInfo extends BaseBean {
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String manufacturerOUI;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String serialNumber;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String modelName;
    /**
     * Persisted here, unlike DeviceInfo.hardwareVersion, which is a plain unannotated field.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String hardwareVersion;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String softwareVersion;

    @Override
    public String toString() {
        return "ItmsAuthInfo{" +
                "manufacturerOUI='" + manufacturerOUI + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", modelName='" + modelName + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                '}';
    }
}
