/*
 * Binds BaseDao to the Wan.PPPoE bean, giving query, save and delete on its table in the shared
 * database.
 */
package com.ralvivan.support.newonu.dao.impl;

import android.content.Context;

import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * WAN PPPoE 账号表
 */
public final class PPPoEDao extends BaseDao<Wan.PPPoE> {
    public PPPoEDao(Context context) {
        super(context, Wan.PPPoE.class);
    }
}
