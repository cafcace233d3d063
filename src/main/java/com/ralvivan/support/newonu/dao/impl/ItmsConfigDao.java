/*
 * Binds BaseDao to the Tr069Config bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

/**
 * 网管配置表
 */
public final class ItmsConfigDao extends BaseDao<Tr069Config> {
    public ItmsConfigDao(Context context) {
        super(context, Tr069Config.class);
    }
}
