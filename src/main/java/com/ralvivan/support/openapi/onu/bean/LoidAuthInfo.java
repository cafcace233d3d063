/*
 * ORMLite entity for table tb_loidInfo that holds a loid and its password. Unlike GponAuthInfo,
 * neither column is declared NOT NULL, so a row may be saved with either value missing.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

/**
 * Loid认证信息
 */
@DatabaseTable(tableName = "tb_loidInfo")
public final class LoidAuthInfo extends BaseBean {
    public LoidAuthInfo() {
    }

    /**
     * Either argument may be null, because neither column forbids it.
     */
    public LoidAuthInfo(String loid, String password) {
        this.loid = loid;
        this.password = password;
    }

    /**
     * No canBeNull setting, so ORMLite's default lets this column hold null.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String loid;
    @DatabaseField(dataType = DataType.STRING)
    private String password;

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoid() {
        return loid;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "LoidAuthInfo{" +
                "loid='" + loid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
