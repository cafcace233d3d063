/*
 * Base of the stored configuration rows: ORMLite generates the integer id, and the IS_FACTORY
 * column marks a row as factory configuration.
 */
package com.ralvivan.support.newonu.dao;

import com.j256.ormlite.field.DatabaseField;

/**
 * 本地配置表的公共列: 自增 id 与出厂配置标记 IS_FACTORY
 */
public abstract class BaseBean {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "IS_FACTORY")
    private boolean isFactory;

    /**
     * @return 是否出厂配置
     */
    public boolean isFactoryConfig() {
        return isFactory;
    }
}
