/*
 * ORMLite entity for table tb_gponAuthInfo that holds a GPON serial number and its password. The
 * no-argument constructor lets ORMLite build instances when it reads rows.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

/**
 * Gpon上网认证信息
 */
@DatabaseTable(tableName = "tb_gponAuthInfo")
public final class GponAuthInfo extends BaseBean {
    public GponAuthInfo() {
    }

    /**
     * sn must be non-null before saving because its column is NOT NULL; password may be null.
     */
    public GponAuthInfo(String sn, String password) {
        this.sn = sn;
        this.password = password;
    }

    /**
     * Required column, unlike password below, which accepts null.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String sn;

    @DatabaseField(dataType = DataType.STRING)
    private String password;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return gpon认证账号
     */
    public String getSn() {
        return sn;
    }

    /**
     * @return gpon认证密码
     */
    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "GponAuthInfo{" +
                "sn='" + sn + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
