/*
 * ORMLite entity for table tb_areaCodeInfo that holds the ONU's network area and carrier. Both are
 * stored as non-null enum name strings and default to Common and CTCC.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.support.newonu.dao.BaseBean;

/**
 * ONU网区编码等信息
 */
@DatabaseTable(tableName = "tb_areaCodeInfo")
public final class AreaCodeInfo extends BaseBean {
    /**
     * Each constant carries a four-digit code that toString returns, so string concatenation
     * yields the code while name() yields the constant name.
     */
    public enum AreaCode {
        None("0000"),
        Common("9999"),
        YunNan("5300"),
        HeBei("1300"),
        JiLin("2200"),
        SiChuan("5100"),
        HuNan("4300");

        /**
         * Every constant's constructor overwrites this initial value.
         */
        private String areaCode = "0000";

        AreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        @Override
        public String toString() {
            return areaCode;
        }
    }

    /**
     * ENUM_STRING stores name(), for example YunNan, not the code from toString, so renaming a
     * constant changes how stored rows map back.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private AreaCode areaCode = AreaCode.Common;

    public enum Operator {
        CTCC, CUCC, CMCC
    }

    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private Operator operator = Operator.CTCC;

    /**
     * @return 网区
     */
    public AreaCode getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(AreaCode areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * @return 运营商
     */
    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public String toString() {
        // Uses name() for both fields, so it throws if either one was set to null.
        return "AreaCodeInfo{" +
                "areaCode=" + areaCode.name() +
                ", operator=" + operator.name() +
                '}';
    }
}
