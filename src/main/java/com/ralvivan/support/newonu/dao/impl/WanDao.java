/*
 * Binds BaseDao to the Wan bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * WAN表
 */
public final class WanDao extends BaseDao<Wan> {
    public WanDao(Context context) {
        super(context, Wan.class);
    }
}
