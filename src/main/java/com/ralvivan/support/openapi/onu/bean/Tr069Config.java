/*
 * ORMLite entity for table tb_itmsConfig that holds a server URL and two user and password pairs,
 * one named acs and one named request. All five columns are declared NOT NULL, so the
 * five-argument constructor or all five setters must supply values before saving. The no-argument
 * constructor lets ORMLite create instances when reading rows.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

/**
 * 网管配置信息
 */
@DatabaseTable(tableName = "tb_itmsConfig")
public final class Tr069Config extends BaseBean {

    public Tr069Config() {
    }

    /**
     * Arguments are assigned in the order url, acsUser, acsPassword, requestUser, requestPassword;
     * swapping two of these same-typed strings still compiles.
     */
    public Tr069Config(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    /**
     * This table is tb_itmsConfig, separate from tb_itmsInfo used by ItmsAuthInfo.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String url;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsUser;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsPassword;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestUser;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestPassword;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public void setAcsPassword(String acsPassword) {
        this.acsPassword = acsPassword;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public void setRequestPassword(String requestPassword) {
        this.requestPassword = requestPassword;
    }

    public String getUrl() {
        return url;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public String getAcsPassword() {
        return acsPassword;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }

}
